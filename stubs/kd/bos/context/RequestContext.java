package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * 苍穹平台 RequestContext 的替身：当前线程的请求上下文，只含本工程用到的属性
 */
public class RequestContext {

    static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String traceId;
    private String globalSessionId;
    private String accountId;
    private String accCompanyId;
    private String tenantCode;
    private String tenantId;
    private String userName;
    private String userAgent;
    private String client;
    private String userOpenId;
    private String userType;
    private String yzjAppId;
    private String yzjAppTicket;
    private String uid;
    private String userId;
    private long orgId;
    private Lang lang;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext create(boolean bind) {
        RequestContext ctx = new RequestContext();
        if (bind) {
            RequestContextThreadBinder.bind(ctx);
        }
        return ctx;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccCompanyId() {
        return accCompanyId;
    }

    public void setAccCompanyId(String accCompanyId) {
        this.accCompanyId = accCompanyId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getYzjAppId() {
        return yzjAppId;
    }

    public void setYzjAppId(String yzjAppId) {
        this.yzjAppId = yzjAppId;
    }

    public String getYzjAppTicket() {
        return yzjAppTicket;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return userId == null ? 0L : Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang == null ? Lang.zh_CN : lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
