package kd.sdk.kingscript.types;

import org.graalvm.polyglot.Value;

/**
 * KingScript SDK 脚本值的替身：包装 GraalJS 的 Value
 */
public class ScriptValue {

    private final Value value;

    public ScriptValue(Value value) {
        this.value = value;
    }

    public ScriptValue getMember(String name) {
        return value.hasMember(name) ? new ScriptValue(value.getMember(name)) : null;
    }

    public boolean hasMembers() {
        return value.hasMembers();
    }

    public boolean isBoolean() {
        return value.isBoolean();
    }

    public boolean asBoolean() {
        return value.asBoolean();
    }

    public <T> T as(Class<T> type) {
        return value.as(type);
    }

    public boolean canExecute() {
        return value.canExecute();
    }

    public ScriptValue execute(Object... args) {
        return new ScriptValue(value.execute(args));
    }
}
