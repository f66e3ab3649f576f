package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 苍穹平台 DynamicObject 的替身：属性包
 */
public class DynamicObject {

    private final Map<String, Object> values = new HashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
