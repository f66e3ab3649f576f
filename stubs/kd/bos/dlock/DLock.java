package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 苍穹平台分布式锁 DLock 的替身：每个key一个进程内的 Semaphore(1)，不记录持有线程
 */
public class DLock implements AutoCloseable {

    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    private final Semaphore semaphore;
    private boolean held;

    private DLock(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public static DLock create(String key) {
        return new DLock(LOCKS.computeIfAbsent(key, k -> new Semaphore(1)));
    }

    public synchronized boolean tryLock(long millis) {
        try {
            held = held || semaphore.tryAcquire(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return held;
    }

    @Override
    public synchronized void close() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }
}
