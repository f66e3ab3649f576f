package kd.bos.exception;

/**
 * 苍穹平台 ErrorCode 的替身：只保留本工程读取的错误消息
 */
public class ErrorCode {

    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
