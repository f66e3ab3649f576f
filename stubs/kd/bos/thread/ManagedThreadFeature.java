package kd.bos.thread;

/**
 * 苍穹平台 ManagedThreadFeature 的替身：标记当前线程已受平台管理
 */
public class ManagedThreadFeature {

    private static final ThreadLocal<Boolean> MANAGED = ThreadLocal.withInitial(() -> false);

    public static boolean isManaged() {
        return MANAGED.get();
    }

    public void start() {
        MANAGED.set(true);
    }
}
