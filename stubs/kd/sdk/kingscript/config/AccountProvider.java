package kd.sdk.kingscript.config;

/**
 * KingScript SDK 账号信息提供者接口的替身
 */
public interface AccountProvider extends EnvProvider {

    String getTenantCode();

    String getAccountId();

    String getSessionId();

    String getUserName();
}
