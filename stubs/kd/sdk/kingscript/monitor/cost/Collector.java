package kd.sdk.kingscript.monitor.cost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.sdk.kingscript.log.Logs;

import org.slf4j.Logger;

/**
 * KingScript SDK 耗时收集器的替身：启用时收集关闭的耗时记录，log() 时输出
 */
public final class Collector {

    static final Logger logger = Logs.getLogger();
    private static final List<Cost> COSTS = new CopyOnWriteArrayList<>();
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        Collector.enabled = enabled;
    }

    public static Cost cost(String name, String detail) {
        return new Cost(name, detail);
    }

    static void closed(Cost cost) {
        if (enabled) {
            COSTS.add(cost);
        }
    }

    public static void log() {
        for (Cost cost : COSTS) {
            logger.info("cost: " + cost);
        }
        COSTS.clear();
    }
}
