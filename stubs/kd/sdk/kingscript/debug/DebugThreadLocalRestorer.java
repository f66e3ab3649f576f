package kd.sdk.kingscript.debug;

import java.util.Map;

/**
 * KingScript SDK 调试线程上下文恢复接口的替身
 */
public interface DebugThreadLocalRestorer {

    Map<String, String> get();

    void set(Map<String, String> env);

    void remove();
}
