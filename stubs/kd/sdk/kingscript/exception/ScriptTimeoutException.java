package kd.sdk.kingscript.exception;

/**
 * KingScript SDK 超时异常的替身
 */
public class ScriptTimeoutException extends RuntimeException {

    public ScriptTimeoutException(String message) {
        super(message);
    }
}
