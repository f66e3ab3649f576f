package kd.bos.cache;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 苍穹平台 Redis 缓存 DistributeSessionlessCache 的替身：进程内的hash，每个字段各自过期
 */
public class DistributeSessionlessCache {

    private final Map<String, Map<ByteBuffer, Entry>> hashes = new ConcurrentHashMap<>();

    private record Entry(byte[] value, long expireAt) {
    }

    public void hset(String key, byte[] field, byte[] value, int timeoutSeconds) {
        hashes.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
            .put(ByteBuffer.wrap(field.clone()), new Entry(value.clone(), System.currentTimeMillis() + timeoutSeconds * 1000L));
    }

    public byte[] hget(String key, byte[] field) {
        Map<ByteBuffer, Entry> hash = hashes.get(key);
        Entry entry = hash == null ? null : hash.get(ByteBuffer.wrap(field));
        if (entry == null || entry.expireAt() <= System.currentTimeMillis()) {
            return null;
        }
        return entry.value().clone();
    }
}
