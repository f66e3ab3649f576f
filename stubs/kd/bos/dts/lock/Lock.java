package kd.bos.dts.lock;

import kd.bos.dlock.DLock;

/**
 * 苍穹平台 dts Lock 的替身：立即尝试获取命名锁，关闭时释放
 */
public class Lock implements AutoCloseable {

    private final DLock dlock;

    Lock(String name) {
        this.dlock = DLock.create(name);
    }

    public boolean lock() {
        return dlock.tryLock(0);
    }

    @Override
    public void close() {
        dlock.close();
    }
}
