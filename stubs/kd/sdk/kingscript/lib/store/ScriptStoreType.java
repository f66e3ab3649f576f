package kd.sdk.kingscript.lib.store;

/**
 * KingScript SDK 脚本存储类型的替身
 */
public enum ScriptStoreType {
    FILE
}
