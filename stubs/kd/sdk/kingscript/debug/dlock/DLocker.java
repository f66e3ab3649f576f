package kd.sdk.kingscript.debug.dlock;

/**
 * KingScript SDK 锁对象接口的替身
 */
public interface DLocker extends AutoCloseable {

    @Override
    void close();
}
