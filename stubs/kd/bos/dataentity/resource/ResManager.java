package kd.bos.dataentity.resource;

/**
 * 苍穹平台多语言资源 ResManager 的替身：返回原文
 */
public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
