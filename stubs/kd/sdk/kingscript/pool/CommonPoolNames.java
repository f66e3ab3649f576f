package kd.sdk.kingscript.pool;

/**
 * KingScript SDK 公共引擎池名称的替身
 */
public enum CommonPoolNames {
    COSMIC_PLUGIN
}
