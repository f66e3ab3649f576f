/*
 * Supplies the host IP, the application instance id and named distributed locks to the script
 * engine. The host address is resolved once, when the class loads. It tries the lock utility's
 * address first, then the local host address, then the loopback literal. tryLock returns a closer
 * for the held DLock or throws ScriptTimeoutException.
 */
package kd.sdk.bos.config;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.lock.DLockUtil;
import kd.sdk.kingscript.config.EnvProvider;
import kd.sdk.kingscript.debug.dlock.DLocker;
import kd.sdk.kingscript.exception.ScriptTimeoutException;

/**
 * 客户环境信息提供实现类
 */
public class EnvProviderImpl implements EnvProvider {

    private static String hostAddress;

    static {
        try {
            hostAddress = DLockUtil.getIpAddress();
        } catch (Exception ignore) {
            try {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception ignore1) {
                hostAddress = "127.0.0.1";
            }
        }
    }

    /**
     * 获取主机IP
     *
     * @return 主机IP
     */
    @Override
    public String getInstanceIp() {
        return hostAddress;
    }

    /**
     * 获取应用实例ID
     *
     * @return 应用实例ID
     */
    @Override
    public String getInstanceId() {
        return Instance.getInstanceId();
    }

    /**
     * 获取DLock锁对象
     *
     * @param key 加锁的KEY
     * @param timeout 等待超时时间
     * @return DLocker
     */
    @Override
    public DLocker tryLock(String key, long timeout) {
        DLock dlock = DLock.create(key);
        // The flag makes the returned closer idempotent: only its first call releases the lock,
        // and later calls do nothing.
        AtomicBoolean closed = new AtomicBoolean();
        if (dlock.tryLock(timeout)) {
            return () -> {
                if (closed.compareAndSet(false, true)) {
                    dlock.close();
                }
            };
        }
        // Reached when tryLock(timeout) returns false; the key goes into the message.
        throw new ScriptTimeoutException("Waiting lock timeout, the locker key is: " + key);
    }
}
