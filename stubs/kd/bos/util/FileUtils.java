package kd.bos.util;

/**
 * 苍穹平台 FileUtils 的替身：路径原样返回
 */
public class FileUtils {

    public static String cleanString(String path) {
        return path;
    }
}
