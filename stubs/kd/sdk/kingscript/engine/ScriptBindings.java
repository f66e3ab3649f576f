package kd.sdk.kingscript.engine;

import kd.sdk.kingscript.types.ScriptValue;

/**
 * KingScript SDK 引擎绑定的替身：最近一次执行的脚本的导出
 */
public class ScriptBindings {

    private ScriptValue export;

    public ScriptValue getExport() {
        return export;
    }

    void setExport(ScriptValue export) {
        this.export = export;
    }
}
