package kd.sdk.kingscript.monitor.cost;

/**
 * KingScript SDK 耗时记录的替身：关闭时计算耗时
 */
public class Cost implements AutoCloseable {

    private final String name;
    private final String detail;
    private final long start = System.currentTimeMillis();
    private boolean logOnClose;
    private long used;

    Cost(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }

    public Cost logOnClose() {
        logOnClose = true;
        return this;
    }

    @Override
    public void close() {
        used = System.currentTimeMillis() - start;
        if (logOnClose) {
            Collector.logger.info(this.toString());
        }
        Collector.closed(this);
    }

    @Override
    public String toString() {
        return name + " " + detail + " used " + used + " ms";
    }
}
