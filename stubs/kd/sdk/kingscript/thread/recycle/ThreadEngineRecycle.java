package kd.sdk.kingscript.thread.recycle;

import kd.sdk.kingscript.engine.KingScriptEngine;

/**
 * KingScript SDK 线程引擎回收的替身：引擎关闭时即回到引擎池，这里无需挂钩
 */
public final class ThreadEngineRecycle {

    public static void hookRecycle(KingScriptEngine engine) {
    }
}
