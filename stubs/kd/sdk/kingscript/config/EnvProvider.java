package kd.sdk.kingscript.config;

import kd.sdk.kingscript.debug.dlock.DLocker;

/**
 * KingScript SDK 环境信息提供者接口的替身
 */
public interface EnvProvider {

    String getInstanceIp();

    String getInstanceId();

    DLocker tryLock(String key, long timeout);
}
