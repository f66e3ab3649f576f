package kd.sdk.kingscript.engine;

import java.util.Map;
import java.util.Set;

/**
 * KingScript SDK 脚本引擎接口的替身
 */
public interface KingScriptEngine extends AutoCloseable {

    static KingScriptEngine create(ScriptInitializer initializer) {
        ScriptOptions options = new ScriptOptions();
        initializer.initialize(options);
        return new KingScriptEngineImpl(options);
    }

    void evalPath(String scriptPath);

    ScriptBindings getBindings();

    void enter();

    void leave();

    Map<String, Set<String>> listModuleExports(String... modules);

    @Override
    void close();
}
