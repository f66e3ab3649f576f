/*
 * Packs the script_modules directory, which is resolved against the working directory, into a zip
 * and uploads it to the common temporary file cache. The zip holds only non-empty package.json and
 * .d.ts files, and the result is the session-encrypted URL of the upload. The work runs only while
 * a named distributed lock is held. A missing directory, a lock that cannot be taken or an I/O
 * error gives an empty string.
 */
package kd.sdk.bos.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.cache.CacheFactory;
import kd.bos.dts.lock.Lock;
import kd.bos.dts.lock.LockFactory;
import kd.bos.kingscript.api.ScriptLibService;
import kd.bos.session.EncreptSessionUtils;
import kd.sdk.kingscript.log.Logs;

import org.slf4j.Logger;

public class ScriptLibServiceImpl implements ScriptLibService
{
    private final static Logger logger = Logs.getLogger();

    @Override
    public String uploadLib()
    {
        // A relative path is resolved against the process working directory; if it is absent,
        // there is nothing to publish and the result is empty rather than an error.
        File rootDir = new File("script_modules");
        if (!rootDir.exists())
            return "";
        // 创建zip包，上传到缓存
        try
        {
            return createZipAndUpload(rootDir);
        }
        catch (IOException e)
        {
            logger.error(e.getMessage(), e);
            return "";
        }
    }

    private String createZipAndUpload(File rootDir) throws IOException
    {
        String url = "";
        File file = null;
        // If lock() returns false, nothing is built and the empty url is returned;
        // try-with-resources closes the lock in every case.
        try (Lock lock = LockFactory.create("kingscript-poll-sdkzip"))
        {
            if (!lock.lock())
                return url;
            // The zip goes under the user home directory with a millisecond suffix, so local names
            // differ between runs; the finally block removes it.
            file = ZipDirectory.gen(rootDir, String.format("script_modules_%s.zip", System.currentTimeMillis()),
                    TypeScriptPackageFileFilter.getInstance());

            try (InputStream is = new FileInputStream(file))
            {
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                LocalDateTime now = LocalDateTime.now();
                // The cached name uses a second-resolution timestamp, independent of the local zip
                // name.
                String fileName = "script_modules_" + now.format(dtf) + ".zip";
                url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, is,  5000);
                // Callers only ever receive the encrypted form of the cache URL.
                url = EncreptSessionUtils.encryptSession(url);
            }
            catch (FileNotFoundException e) {
                logger.error("SDKService.createZipAndUpload-" + file, e);
                e.printStackTrace();
            }
        }
        finally
        {
            // Runs on early return and on exceptions too, so temporary zips do not pile up in the
            // home directory.
            if (file != null && file.exists())
                //noinspection ResultOfMethodCallIgnored
                file.delete();
        }
        return url;
    }
}
