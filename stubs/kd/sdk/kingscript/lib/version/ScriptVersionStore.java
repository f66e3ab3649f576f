package kd.sdk.kingscript.lib.version;

/**
 * KingScript SDK 脚本版本存储接口的替身
 */
public interface ScriptVersionStore {

    void setVersion(String scriptPath, String version);

    String getVersion(String scriptPath);

    void clearVersion(String scriptPath);
}
