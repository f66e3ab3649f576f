package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 苍穹平台 QFilter 的替身：只支持 "=" 比较
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean accept(DynamicObject row) {
        return "=".equals(cp) && Objects.equals(row.get(property), value);
    }
}
