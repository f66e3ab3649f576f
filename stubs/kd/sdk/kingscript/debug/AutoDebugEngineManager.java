package kd.sdk.kingscript.debug;

import java.util.function.Supplier;

import kd.sdk.kingscript.engine.KingScriptEngine;

/**
 * KingScript SDK 按断点选择调试引擎的管理器的替身：此处没有调试器可设断点，总是给出普通引擎
 */
public class AutoDebugEngineManager {

    private final Supplier<KingScriptEngine> normal;

    public AutoDebugEngineManager(String poolName, Supplier<KingScriptEngine> normal, Supplier<KingScriptEngine> debug) {
        this.normal = normal;
    }

    public KingScriptEngine getEngine(String scriptPath) {
        return normal.get();
    }
}
