package kd.sdk.kingscript.engine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.sdk.kingscript.lib.LibModule;
import kd.sdk.kingscript.types.ScriptValue;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

/**
 * KingScript SDK 脚本引擎实现的替身：交给 GraalJS，每个引擎一个 Context，共用一个 Engine；脚本路径 /模块名/文件 指向模块目录下的文件
 */
public class KingScriptEngineImpl implements KingScriptEngine {

    private static final Engine SHARED_ENGINE = Engine.newBuilder()
        .option("engine.WarnInterpreterOnly", "false")
        .build();

    private final ScriptOptions options;
    private final Context context;
    private final ScriptBindings bindings = new ScriptBindings();
    private Consumer<KingScriptEngine> pool;

    public KingScriptEngineImpl(ScriptOptions options) {
        this.options = options;
        this.context = Context.newBuilder("js")
            .engine(SHARED_ENGINE)
            .allowAllAccess(true)
            .allowExperimentalOptions(true)
            .option("js.esm-eval-returns-exports", "true")
            .build();
        if (options.getPreheatScriptPaths() != null) {
            for (String path : options.getPreheatScriptPaths()) {
                evalPath(path);
            }
        }
    }

    public ScriptOptions getOptions() {
        return options;
    }

    /**
     * 由引擎池设置：关闭时把引擎还给引擎池
     */
    public void setPool(Consumer<KingScriptEngine> pool) {
        this.pool = pool;
    }

    @Override
    public void evalPath(String scriptPath) {
        for (LibModule module : options.getModules()) {
            String prefix = "/" + module.name() + "/";
            if (scriptPath.startsWith(prefix)) {
                File file = module.folder().resolve(scriptPath.substring(prefix.length())).toFile();
                if (!file.getName().contains(".")) {
                    file = new File(file.getPath() + ".js");
                }
                if (file.isFile()) {
                    bindings.setExport(new ScriptValue(evalFile(file)));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Script not found: " + scriptPath);
    }

    private Value evalFile(File file) {
        try {
            return context.eval(Source.newBuilder("js", file).mimeType("application/javascript+module").build());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ScriptBindings getBindings() {
        return bindings;
    }

    @Override
    public void enter() {
        context.enter();
    }

    @Override
    public void leave() {
        context.leave();
    }

    @Override
    public Map<String, Set<String>> listModuleExports(String... modules) {
        Map<String, Set<String>> exports = new LinkedHashMap<>();
        for (String name : modules) {
            for (LibModule module : options.getModules()) {
                File index = module.folder().resolve("index.js").toFile();
                if (module.name().equals(name) && index.isFile()) {
                    exports.put(name, Set.copyOf(evalFile(index).getMemberKeys()));
                }
            }
        }
        return exports;
    }

    @Override
    public void close() {
        if (pool != null) {
            pool.accept(this);
        } else {
            context.close();
        }
    }
}
