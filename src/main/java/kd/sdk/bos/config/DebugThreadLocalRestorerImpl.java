/*
 * Copies the current thread's RequestContext into a string map and rebuilds it on another thread
 * during KingScript debugging. get takes a snapshot of seven identity fields plus ten descriptive
 * ones. set compares the seven identity fields with the target thread's context. Only if one
 * differs, or no context exists, does set create a new context from the map, bind it and start
 * thread management when needed. remove does nothing, so a restored context stays bound.
 */
package kd.sdk.bos.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.lang.Lang;
import kd.bos.thread.ManagedThreadFeature;
import kd.sdk.kingscript.debug.DebugThreadLocalRestorer;

/**
 * 线程上下文处理
 * <p>
 * 在KingScript调试时，保存并恢复当前线程的RequestContext。
 */
public final class DebugThreadLocalRestorerImpl implements DebugThreadLocalRestorer {

    /**
     * 获取线程上下文
     *
     * @return 线程上下文
     */
    @Override
    public Map<String, String> get() {

        RequestContext ctx = RequestContext.get();
        if (ctx == null) {
            // No context gives an empty map, which set treats as nothing to restore.
            return Collections.emptyMap();
        }
        Map<String, String> env = new HashMap<>(16);

        env.put("traceId", ctx.getTraceId());
        env.put("sessionId", ctx.getGlobalSessionId());
        // Numeric ids are stored as decimal strings, and set compares them in that same
        // String.valueOf form.
        env.put("userId", String.valueOf(ctx.getCurrUserId()));
        env.put("accountId", ctx.getAccountId());
        env.put("orgId", String.valueOf(ctx.getOrgId()));
        env.put("accCompanyId", ctx.getAccCompanyId());
        // The language is kept by its enum constant name so that Lang.valueOf can rebuild it.
        env.put("lang", ctx.getLang().name());

        // These fields are copied but never compared in set, so a difference in them alone does
        // not cause a rebuild.
        env.put("tenantCode", ctx.getTenantCode());
        env.put("tenantId", ctx.getTenantId());
        env.put("userName", ctx.getUserName());
        env.put("userAgent", ctx.getUserAgent());
        env.put("client", ctx.getClient());
        env.put("userOpenId", ctx.getUserOpenId());
        env.put("userType", ctx.getUserType());
        env.put("yzjAppId", ctx.getYzjAppId());
        env.put("yzjAppTicket", ctx.getYzjAppTicket());
        env.put("uid", ctx.getUid());

        return env;
    }

    /**
     * 设置恢复线程上下文
     *
     * @param env 线程上下文
     */
    @Override
    public void set(Map<String, String> env) {

        if (env == null || env.isEmpty()) {
            return;
        }

        String traceId = env.get("traceId");
        String sessionId = env.get("sessionId");
        String userId = env.get("userId");
        String accountId = env.get("accountId");
        String orgId = env.get("orgId");
        String accCompanyId = env.get("accCompanyId");
        String lang = env.get("lang");

        RequestContext ctx = RequestContext.get();
        // Objects.equals treats two nulls as equal, so a field absent from both the map and the
        // context does not force a rebuild.
        if (ctx == null
            || !Objects.equals(traceId, ctx.getTraceId())
            || !Objects.equals(sessionId, ctx.getGlobalSessionId())
            || !Objects.equals(userId, String.valueOf(ctx.getCurrUserId()))
            || !Objects.equals(accountId, ctx.getAccountId())
            || !Objects.equals(orgId, String.valueOf(ctx.getOrgId()))
            || !Objects.equals(accCompanyId, ctx.getAccCompanyId())
            || !Objects.equals(lang, ctx.getLang().name())) {

            ctx = RequestContext.create(true);

            ctx.setTraceId(traceId);
            ctx.setGlobalSessionId(sessionId);
            ctx.setUserId(userId);
            ctx.setAccountId(accountId);
            // The map is expected to come from get: Long.parseLong throws on a missing orgId, and
            // Lang.valueOf throws on a missing or unknown lang.
            ctx.setOrgId(Long.parseLong(orgId));
            ctx.setAccCompanyId(accCompanyId);
            ctx.setLang(Lang.valueOf(lang));

            ctx.setTenantCode(env.get("tenantCode"));
            ctx.setTenantId(env.get("tenantId"));
            ctx.setUserName(env.get("userName"));
            ctx.setUserAgent(env.get("userAgent"));
            ctx.setClient(env.get("client"));
            ctx.setUserOpenId(env.get("userOpenId"));
            ctx.setUserType(env.get("userType"));
            ctx.setYzjAppId(env.get("yzjAppId"));
            ctx.setYzjAppTicket(env.get("yzjAppTicket"));
            ctx.setUid(env.get("uid"));

            // Binds the new context to the current thread.
            RequestContextThreadBinder.bind(ctx);

            // ManagedThreadFeature is started only when the thread is not already managed, so
            // repeated restores on one thread do not start it again.
            if (!ManagedThreadFeature.isManaged()) {
                new ManagedThreadFeature().start();
            }
        }
    }

    /**
     * 清除线程上下文
     */
    @Override
    public void remove() {
    }
}
