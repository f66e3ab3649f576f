package kd.sdk.kingscript.pool;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.engine.KingScriptEngineImpl;
import kd.sdk.kingscript.engine.ScriptInitializer;

/**
 * KingScript SDK 引擎池的替身：先给空闲引擎，没有时用初始化器新建，总数不超过上限；普通池与调试池分开
 */
public class KingScriptEnginePool {

    private static final Map<String, KingScriptEnginePool> POOLS = new ConcurrentHashMap<>();
    private static final Map<String, KingScriptEnginePool> DEBUG_POOLS = new ConcurrentHashMap<>();

    private final String name;
    private final Deque<KingScriptEngine> idle = new ArrayDeque<>();
    private ScriptInitializer initializer;
    private int maxSize;
    private int created;

    private KingScriptEnginePool(String name) {
        this.name = name;
    }

    public static KingScriptEnginePool get(String name) {
        return POOLS.computeIfAbsent(name, KingScriptEnginePool::new);
    }

    public static KingScriptEnginePool getDebug(String name) {
        return DEBUG_POOLS.computeIfAbsent(name, KingScriptEnginePool::new);
    }

    public void initialize(int activeSize, int maxSize, ScriptInitializer initializer) {
        synchronized (this) {
            // 丢弃旧的空闲引擎
            for (KingScriptEngine engine : idle) {
                ((KingScriptEngineImpl) engine).setPool(null);
                engine.close();
            }
            idle.clear();
            this.initializer = initializer;
            this.maxSize = maxSize;
            this.created = 0;
        }
        for (int i = 0; i < activeSize; i++) {
            giveBack(acquire());
        }
    }

    public KingScriptEngine acquire() {
        synchronized (this) {
            if (!idle.isEmpty()) {
                return idle.pop();
            }
            if (initializer == null || created >= maxSize) {
                throw new IllegalStateException("Engine pool " + name + (initializer == null ? " is not initialized" : " is exhausted"));
            }
            created++;
        }
        KingScriptEngineImpl engine = (KingScriptEngineImpl) KingScriptEngine.create(initializer);
        engine.setPool(this::giveBack);
        return engine;
    }

    private synchronized void giveBack(KingScriptEngine engine) {
        idle.push(engine);
    }
}
