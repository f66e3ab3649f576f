package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 苍穹平台临时文件缓存 TempFileCache 的替身：文件存到系统临时目录，返回其 file: URL
 */
public class TempFileCache {

    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        Path file = Files.createTempDirectory("tempfile").resolve(name);
        Files.copy(in, file);
        return file.toUri().toString();
    }
}
