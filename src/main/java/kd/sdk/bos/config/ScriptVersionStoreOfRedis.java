/*
 * Stores script version strings in one distributed-cache hash. Each field is a script path's
 * bytes, each value is the version's bytes, and each write lasts up to one year. An empty value
 * counts as no version, and clearVersion and getVersion rely on that together.
 */
package kd.sdk.bos.config;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.sdk.kingscript.lib.version.ScriptVersionStore;

/**
 * 基于Redis的脚本版本存储实现
 * <p>
 * 以脚本路径为字段，在同一个hash key下保存脚本版本号。
 */
public class ScriptVersionStoreOfRedis implements ScriptVersionStore {

    /**
     * cache key
     */
    private static final String key = "kingscript.script_version";

    /**
     * cache
     */
    private static final DistributeSessionlessCache cache
            = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(key, false);
    /**
     * 超时时间（秒），一年
     */
    private static final int timeoutSeconds = 365 * 24 * 60 * 60;

    /**
     * clearVersion writes this value, and getVersion maps it to null just as it does a missing
     * field.
     */
    private static final byte[] EMPTY = new byte[0];

    /**
     * 设置指定脚本的版本号
     * 
     * @param scriptPath 脚本路径
     * @param version 版本号
     */
    @Override
    public void setVersion(String scriptPath, String version) {
        // getBytes here and new String in getVersion both use the platform default charset, so
        // every node must share the same default.
        cache.hset(key, scriptPath.getBytes(), version.getBytes(), timeoutSeconds);
    }

    /**
     * 获取指定脚本的版本号
     *
     * @param scriptPath 脚本路径
     * @return 脚本版本号，不存在或为空时返回null
     */
    @Override
    public String getVersion(String scriptPath) {
        byte[] bs = cache.hget(key, scriptPath.getBytes());
        return bs == null || bs.length == 0 ? null : new String(bs);
    }

    /**
     * 清除指定的脚本的版本号
     *
     * @param scriptPath 脚本路径
     */
    @Override
    public void clearVersion(String scriptPath) {
        // 写入空值并设置1秒过期
        cache.hset(key, scriptPath.getBytes(), EMPTY, 1);
    }
}
