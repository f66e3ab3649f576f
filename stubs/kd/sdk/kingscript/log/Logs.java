package kd.sdk.kingscript.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KingScript SDK 日志工具的替身：取调用类的 slf4j 日志
 */
public final class Logs {

    public static Logger getLogger() {
        return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
