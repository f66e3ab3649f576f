package kd.sdk.kingscript.monitor.report;

/**
 * KingScript SDK 监控上报服务的替身：此处没有上报服务器，无事可做
 */
public final class ReportService {

    public static void start() {
    }
}
