package kd.bos.data;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 苍穹平台 BusinessDataReader 的替身：进程内的实体数据，按 "id" 存放
 */
public class BusinessDataReader {

    private static final Map<String, Map<Object, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        ENTITIES.getOrDefault(entityName, Map.of()).forEach((id, row) -> {
            if (Arrays.stream(filters).allMatch(filter -> filter.accept(row))) {
                result.put(id, row);
            }
        });
        return result;
    }

    public static void save(String entityName, DynamicObject row) {
        ENTITIES.computeIfAbsent(entityName, k -> new ConcurrentHashMap<>()).put(row.get("id"), row);
    }
}
