package kd.bos.session;

/**
 * 苍穹平台 EncreptSessionUtils 的替身：此处没有登录服务，URL原样返回
 */
public class EncreptSessionUtils {

    public static String encryptSession(String url) {
        return url;
    }
}
