/*
 * Holds a static registry of script plugins per form and merges them into that form's plugin list.
 * Each registration records a script path and, optionally, the class name of a plugin it replaces.
 * addKingScriptPlugin wraps each registered script in a mixture proxy whose engine comes from
 * ProjectInitializer. It then puts the proxy in place of a matching plugin or appends it. Only
 * registrations made before a call to addKingScriptPlugin affect that call.
 */
package kd.sdk.bos.launch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.IFormPlugin;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

/**
 * 注册TS/Js脚本作为插件
 *
 */
public final class KingScriptPluginRegister {

    /**
     * 表单ID -> 该表单注册的脚本插件列表
     */
    private static Map<String, List<ScriptReplacer>> scriptPlugins = new HashMap<>();

    /**
     * 添加表单脚本插件
     *
     * @param formId 表单ID
     * @param scriptPath TS或JS路径
     */
    public static void addScriptPlugin(String formId, String scriptPath) {
        // A null class name means the script is always appended and replaces nothing.
        replaceScriptPlugin(formId, scriptPath, (String) null);
    }

    /**
     * 替换
     *
     * @param formId formId
     * @param scriptPath scriptPath
     * @param replaced replaced
     */
    public static void replaceScriptPlugin(String formId, String scriptPath, Class<?> replaced) {
        // replaced must not be null, since its name is read directly.
        replaceScriptPlugin(formId, scriptPath, replaced.getName());
    }

    /**
     * 替换插件
     *
     * @param formId 表单ID
     * @param scriptPath 脚本路径
     * @param replacedPluginClassName 被替换的类名
     */
    public static void replaceScriptPlugin(String formId, String scriptPath, String replacedPluginClassName) {
        List<ScriptReplacer> list = scriptPlugins.computeIfAbsent(formId, k -> new ArrayList<>());
        // Registering the same script twice for one form adds two entries, and both become
        // plugins.
        list.add(new ScriptReplacer(scriptPath, replacedPluginClassName));
    }

    /**
     * 添加KingScript插件
     *
     * @param plugins 平台已提供的插件
     * @param formId 表单ID
     * @return 平台提供的插件+脚本提供的插件
     */
    public static List<IFormPlugin> addKingScriptPlugin(List<IFormPlugin> plugins, String formId) {
        List<ScriptReplacer> list = scriptPlugins.get(formId);
        if (list != null) {
            for (ScriptReplacer sr : list) {
                // A new proxy is built on every call to this method, and it resolves its engine
                // from the script path through ProjectInitializer.
                IFormPlugin plugin = (IFormPlugin) MixtureFactory
                    .createMixtureProxy(new PluginMixtureProxy(sr.scriptPath, scriptPath -> ProjectInitializer
                        .getEngineAutoDebug(scriptPath)));

                boolean replaced = false;
                // Only the first plugin whose exact runtime class name matches is replaced, and
                // subclasses do not match; with no match the script is appended.
                if (sr.replacedClassName != null) {
                    int n = plugins.size();
                    for (int i = 0; i < n; i++) {
                        if (sr.replacedClassName.equals(plugins.get(i).getClass().getName())) {
                            plugins.set(i, plugin);
                            replaced = true;
                            break;
                        }
                    }
                }

                if (!replaced) {
                    plugins.add(plugin);
                }
            }
        }
        // The given list is changed in place and returned, so it must be mutable.
        return plugins;
    }

    /**
     * 脚本替换类
     */
    private static class ScriptReplacer {

        private final String scriptPath;
        private final String replacedClassName;

        /**
         * 构造
         *
         * @param scriptPath scriptPath
         * @param replacedClassName replacedClassName
         */
        private ScriptReplacer(String scriptPath, String replacedClassName) {
            this.scriptPath = scriptPath;
            this.replacedClassName = replacedClassName;
        }

        /**
         * toString
         *
         * @return String
         */
        @Override
        public String toString() {
            return scriptPath + " <- " + replacedClassName;
        }
    }
}
