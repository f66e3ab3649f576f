package kd.bos.dts.lock;

/**
 * 苍穹平台 LockFactory 的替身：按名称创建锁
 */
public class LockFactory {

    public static Lock create(String name) {
        return new Lock(name);
    }
}
