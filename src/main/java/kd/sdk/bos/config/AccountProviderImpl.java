/*
 * Supplies the current tenant code, account id, session id and user name by reading the
 * RequestContext bound to the calling thread, and inherits host IP, instance id and locking from
 * EnvProviderImpl. Each getter returns a fixed fallback when no context is bound.
 */
package kd.sdk.bos.config;

import kd.bos.context.RequestContext;
import kd.sdk.kingscript.config.AccountProvider;

/**
 * 当前账号信息提供者
 * 注意：本文中的account属于普通人能看得懂的account，个人理解就是当前访问的数据中心
 */
public class AccountProviderImpl extends EnvProviderImpl implements AccountProvider {

    /**
     * 获取当前租户编码
     *
     * @return 租户编码
     */
    @Override
    public String getTenantCode() {
        RequestContext rc = RequestContext.get();
        return rc == null ? "" : rc.getTenantCode();
    }

    /**
     * 获取ACCOUNT_ID
     * accountId就是当前访问的数据中心id，没有正确设置ThreadLocal的情况下取不到值
     *
     * @return 当前ACCOUNT_ID
     */
    @Override
    public String getAccountId() {
        RequestContext rc = RequestContext.get();
        // With no context the account id is the literal ACCOUNT_SHARED, not an empty string as in
        // getTenantCode.
        return rc == null ? "ACCOUNT_SHARED" : rc.getAccountId();
    }

    /**
     * 获取SESSION_ID
     *
     * @return 当前SESSION_ID
     */
    @Override
    public String getSessionId() {
        RequestContext rc = RequestContext.get();
        // The fallback is built from the class simple name, giving AccountProviderImpl_NO_SESSION.
        return rc == null ? AccountProviderImpl.class.getSimpleName() + "_NO_SESSION" : rc.getGlobalSessionId();
    }

    /**
     * 获取访问用户名称
     *
     * @return 访问用户名称
     */
    @Override
    public String getUserName() {
        RequestContext rc = RequestContext.get();
        return rc == null ? AccountProviderImpl.class.getSimpleName() + "_NO_USER" : rc.getUserName();
    }

}
