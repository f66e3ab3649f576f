package kd.bos.exception;

/**
 * 苍穹平台 KDException 的替身：带错误码消息的运行时异常
 */
public class KDException extends RuntimeException {

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
