package kd.sdk.kingscript.mixture;

import java.lang.reflect.Proxy;

import kd.bos.form.plugin.IFormPlugin;

/**
 * KingScript SDK 混合代理工厂的替身：生成表单插件 IFormPlugin 的动态代理
 */
public final class MixtureFactory {

    public static Object createMixtureProxy(PluginMixtureProxy handler) {
        return Proxy.newProxyInstance(IFormPlugin.class.getClassLoader(), new Class<?>[]{IFormPlugin.class}, handler);
    }
}
