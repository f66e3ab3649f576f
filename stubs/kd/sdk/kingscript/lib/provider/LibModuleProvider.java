package kd.sdk.kingscript.lib.provider;

import java.util.List;

import kd.sdk.kingscript.lib.LibModule;

/**
 * KingScript SDK 脚本库模块提供者接口的替身
 */
public interface LibModuleProvider {

    List<LibModule> getLibModules();
}
