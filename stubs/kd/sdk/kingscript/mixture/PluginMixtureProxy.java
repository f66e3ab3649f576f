package kd.sdk.kingscript.mixture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.function.Function;

import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.types.ScriptValue;

/**
 * KingScript SDK 插件混合代理的替身：每次调用取一个引擎执行脚本，再调用脚本导出的同名函数
 */
public class PluginMixtureProxy implements InvocationHandler {

    private final String scriptPath;
    private final Function<String, KingScriptEngine> engineSupplier;

    public PluginMixtureProxy(String scriptPath, Function<String, KingScriptEngine> engineSupplier) {
        this.scriptPath = scriptPath;
        this.engineSupplier = engineSupplier;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "PluginMixtureProxy(" + scriptPath + ")";
            }
        }
        try (KingScriptEngine engine = engineSupplier.apply(scriptPath)) {
            engine.evalPath(scriptPath);
            ScriptValue function = engine.getBindings().getExport().getMember(method.getName());
            if (function != null && function.canExecute()) {
                function.execute(args == null ? new Object[0] : args);
            }
        }
        return null;
    }
}
