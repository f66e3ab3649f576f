package kd.sdk.kingscript.engine;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.kingscript.lib.LibModule;

/**
 * KingScript SDK 引擎选项的替身：模块列表、预热脚本与调试选项
 */
public class ScriptOptions {

    private final List<LibModule> modules = new ArrayList<>();
    private final DebugOptions debugOptions = new DebugOptions();
    private String[] preheatScriptPaths;

    public void addModule(LibModule module) {
        modules.add(module);
    }

    public List<LibModule> getModules() {
        return modules;
    }

    public String[] getPreheatScriptPaths() {
        return preheatScriptPaths;
    }

    public void setPreheatScriptPaths(String[] preheatScriptPaths) {
        this.preheatScriptPaths = preheatScriptPaths;
    }

    public DebugOptions getDebugOptions() {
        return debugOptions;
    }
}
