/*
 * Exercises the service implementations that Env.autoSetupEnv finds through ServiceLoader: the
 * account provider and its named lock, the script version store, the script validator, plus the
 * debug thread-local restorer. Setup runs once for the class, and each test then unbinds the
 * request context so a context bound on the JUnit thread does not leak into the next test. The
 * account checks read whatever context is bound at call time, so binding one after fetching the
 * provider changes its answers. The validator test first saves ide_pluginscript rows, then
 * validates script paths against them.
 */
package kd.sdk.bos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.thread.ManagedThreadFeature;
import kd.sdk.kingscript.config.AccountProvider;
import kd.sdk.kingscript.config.Env;
import kd.sdk.kingscript.debug.DebugThreadLocalRestorer;
import kd.sdk.kingscript.debug.dlock.DLocker;
import kd.sdk.kingscript.exception.ScriptTimeoutException;
import kd.sdk.kingscript.lib.version.ScriptVersionStore;
import kd.sdk.kingscript.security.GenericValidator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {

    @BeforeAll
    static void setupEnv() {
        // Env's getters return null until this has run, so every test here depends on it.
        Env.autoSetupEnv();
    }

    @AfterEach
    void unbindContext() {
        // RequestContext.create(true) binds to a thread-local; clearing it keeps the no-context
        // defaults of the first test valid whatever order the tests run in.
        RequestContextThreadBinder.bind(null);
    }

    @Test
    void accountProviderReadsRequestContextOrDefaults() {
        AccountProvider provider = Env.getAccountProvider();
        // With no context bound, the provider falls back to fixed values, and the instance id is
        // the JVM runtime name.
        assertEquals("", provider.getTenantCode());
        assertEquals("ACCOUNT_SHARED", provider.getAccountId());
        assertEquals("AccountProviderImpl_NO_SESSION", provider.getSessionId());
        assertEquals("AccountProviderImpl_NO_USER", provider.getUserName());
        assertEquals(ManagementFactory.getRuntimeMXBean().getName(), provider.getInstanceId());

        // create(true) binds ctx to this thread, so the same provider object now returns these
        // values without being fetched again.
        RequestContext ctx = RequestContext.create(true);
        ctx.setTenantCode("tenant1");
        ctx.setAccountId("acc1");
        ctx.setGlobalSessionId("session1");
        ctx.setUserName("user1");
        assertEquals("tenant1", provider.getTenantCode());
        assertEquals("acc1", provider.getAccountId());
        assertEquals("session1", provider.getSessionId());
        assertEquals("user1", provider.getUserName());
    }

    @Test
    void tryLockTimesOutOnHeldKeyAndReleasesOnce() {
        AccountProvider provider = Env.getAccountProvider();
        // A second tryLock on the same key fails with ScriptTimeoutException even from the same
        // thread, so the lock does not re-enter.
        DLocker locker = provider.tryLock("config-test-lock", 100);
        assertThrows(ScriptTimeoutException.class, () -> provider.tryLock("config-test-lock", 50));
        // The second close must not free the key again: if it did, the attempt after reacquiring
        // below could succeed instead of timing out.
        locker.close();
        locker.close();
        DLocker again = provider.tryLock("config-test-lock", 100);
        assertThrows(ScriptTimeoutException.class, () -> provider.tryLock("config-test-lock", 50));
        again.close();
    }

    @Test
    void restorerRebindsContextOnAnotherThread() throws Exception {
        RequestContext ctx = RequestContext.create(true);
        ctx.setTraceId("trace1");
        ctx.setGlobalSessionId("session1");
        ctx.setUserId("7");
        ctx.setAccountId("acc1");
        ctx.setOrgId(9L);
        ctx.setLang(Lang.en_US);
        ctx.setTenantCode("tenant1");
        ctx.setUid("uid1");
        // get() turns the context bound on this thread into a string map that set() can rebuild
        // elsewhere.
        DebugThreadLocalRestorer restorer = new DebugThreadLocalRestorerImpl();
        Map<String, String> env = restorer.get();

        // On a fresh thread, set(env) must bind a context whose map equals env and must mark the
        // thread as managed.
        assertEquals(env, onNewThread(() -> {
            restorer.set(env);
            assertTrue(ManagedThreadFeature.isManaged());
            return restorer.get();
        }));
        // An empty map leaves the new thread with no request context at all.
        assertNull(onNewThread(() -> {
            restorer.set(Map.of());
            return RequestContext.get();
        }));

        // 已绑定相同上下文时保留原对象，不同时重新绑定
        restorer.set(env);
        assertSame(ctx, RequestContext.get());
        // Changing only traceId is enough to count as a different context, so ctx is replaced and
        // get() reports trace2.
        Map<String, String> other = new HashMap<>(env);
        other.put("traceId", "trace2");
        restorer.set(other);
        assertNotSame(ctx, RequestContext.get());
        assertEquals(other, restorer.get());
    }

    @Test
    void scriptVersionStoreSetsGetsAndClears() {
        ScriptVersionStore store = Env.getScriptVersionStore();
        store.setVersion("/app/a.ts", "3");
        assertEquals("3", store.getVersion("/app/a.ts"));
        // A path that was never set reads as null, and clearVersion returns a set path to that
        // state.
        assertNull(store.getVersion("/app/b.ts"));
        store.clearVersion("/app/a.ts");
        assertNull(store.getVersion("/app/a.ts"));
    }

    @Test
    void validatorAcceptsOnlyThirdPartyIsvTypeScript() {
        GenericValidator<String> validator = Env.getValidator();
        // Each row pairs a script path with an isv; only the first combines a .ts path with an isv
        // the validator accepts.
        saveScript(1L, "/isv/a.ts", "acme");
        saveScript(2L, "/kd/b.ts", "kingdee");
        saveScript(3L, "/kd/c.ts", "kdtest");
        saveScript(4L, "/isv/d.js", "acme");

        // Accepted: .ts with isv acme. Rejected: the .ts rows of the other two isv values, a .js
        // script, an empty path and a path with no saved row.
        assertTrue(validator.validate("/isv/a.ts"));
        assertFalse(validator.validate("/kd/b.ts"));
        assertFalse(validator.validate("/kd/c.ts"));
        assertFalse(validator.validate("/isv/d.js"));
        assertFalse(validator.validate(""));
        assertFalse(validator.validate("/isv/none.ts"));
    }

    /**
     * Saves one ide_pluginscript row holding id, classname and isv, the fields the validator test
     * depends on.
     */
    private static void saveScript(long id, String className, String isv) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        row.set("classname", className);
        row.set("isv", isv);
        BusinessDataReader.save("ide_pluginscript", row);
    }

    /**
     * The task runs on a plain new thread, so thread-locals set on the test thread are absent
     * there; get waits at most 10 seconds, then throws TimeoutException, and task failures come
     * back wrapped in ExecutionException.
     */
    private static <T> T onNewThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        return future.get(10, TimeUnit.SECONDS);
    }
}
