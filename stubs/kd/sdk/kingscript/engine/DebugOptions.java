package kd.sdk.kingscript.engine;

import kd.sdk.kingscript.debug.DebugThreadLocalRestorer;

/**
 * KingScript SDK 调试选项的替身
 */
public class DebugOptions {

    private DebugThreadLocalRestorer threadLocalRestorer;

    public DebugThreadLocalRestorer getThreadLocalRestorer() {
        return threadLocalRestorer;
    }

    public void setThreadLocalRestorer(DebugThreadLocalRestorer threadLocalRestorer) {
        this.threadLocalRestorer = threadLocalRestorer;
    }
}
