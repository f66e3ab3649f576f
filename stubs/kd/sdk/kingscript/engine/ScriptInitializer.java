package kd.sdk.kingscript.engine;

/**
 * KingScript SDK 引擎初始化器接口的替身
 */
@FunctionalInterface
public interface ScriptInitializer {

    void initialize(ScriptOptions options);
}
