package kd.sdk.kingscript.config;

import java.util.ServiceLoader;

import kd.sdk.kingscript.lib.version.ScriptVersionStore;
import kd.sdk.kingscript.security.GenericValidator;

/**
 * KingScript SDK 环境 Env 的替身：替身平台没有自带KingScript（旧苍穹），服务实现由 ServiceLoader 找到
 */
public final class Env {

    private static AccountProvider accountProvider;
    private static ScriptVersionStore scriptVersionStore;
    private static GenericValidator<String> validator;

    public static boolean isOldCosmic() {
        return true;
    }

    public static boolean isKingScriptEnable() {
        return Boolean.parseBoolean(System.getProperty("kingscript.enable", "true"));
    }

    @SuppressWarnings("unchecked")
    public static void autoSetupEnv() {
        accountProvider = ServiceLoader.load(AccountProvider.class).findFirst().orElse(null);
        scriptVersionStore = ServiceLoader.load(ScriptVersionStore.class).findFirst().orElse(null);
        validator = ServiceLoader.load(GenericValidator.class).findFirst().orElse(null);
    }

    public static AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public static ScriptVersionStore getScriptVersionStore() {
        return scriptVersionStore;
    }

    public static GenericValidator<String> getValidator() {
        return validator;
    }
}
