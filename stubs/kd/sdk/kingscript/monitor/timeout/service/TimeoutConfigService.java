package kd.sdk.kingscript.monitor.timeout.service;

/**
 * KingScript SDK 超时配置服务的替身：此处没有超时配置，无需预热
 */
public final class TimeoutConfigService {

    public static void preheat() {
    }
}
