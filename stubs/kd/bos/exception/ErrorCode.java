package kd.bos.exception;

/**
 * 苍穹平台 ErrorCode 的替身：错误码与消息
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
