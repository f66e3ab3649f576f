/*
 * Writes a directory tree into a zip archive, recursing from the source folder with entry names
 * relative to it and '/' as separator. Each subdirectory gets its own entry even when the filter
 * rejects all its files, while regular files go in only if the filter accepts them. The String
 * overload places the target under the user home directory and wraps I/O failures in KDException.
 */
package kd.sdk.bos.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.FileUtils;

public class ZipDirectory {

    /**
     * 将指定文件夹压缩为一个ZIP文件，并存放在用户主目录下。
     *
     * @param sourceFolder 要压缩的文件夹
     * @param zipFilePath  输出的ZIP文件相对用户主目录的路径
     * @param fileFilter   文件过滤器
     */
    public static File gen(File sourceFolder, String zipFilePath, FileFilter fileFilter) {
        try {
            // The relative path is appended to user.home and passed through FileUtils.cleanString;
            // FileOutputStream overwrites any file already there.
            File zipFile = new File(FileUtils.cleanString(System.getProperty("user.home") + File.separator + zipFilePath));
            gen(sourceFolder, zipFile, fileFilter);
            return zipFile;
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("", String.format(ResManager.loadKDString("文件压缩时目录异常", "FileHandlerUtil_2",
                    "bos-svc-common"), e.getMessage())));
        }
    }

    /**
     * Closing the ZipOutputStream writes the archive's end records; a failure partway leaves the
     * partially written file in place.
     */
    public static void gen(File sourceFolder, File zipFile, FileFilter fileFilter) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            // 以递归方式将文件夹及其内容添加到ZIP中
            zipSubDirectory("", sourceFolder, zos, fileFilter);
        }
    }

    /**
     * 递归地将子文件夹和其内容添加到ZipOutputStream中。
     *
     * @param basePath     相对路径
     * @param folder       要添加的文件夹
     * @param zos          ZipOutputStream实例
     * @param fileFilter   文件过滤器
     */
    private static void zipSubDirectory(String basePath, File folder, ZipOutputStream zos, FileFilter fileFilter) throws IOException {
        // One buffer serves all files in this folder; each recursion level allocates its own.
        final byte[] buffer = new byte[4096];
        File[] files = folder.listFiles();
        // listFiles gives null for a non-directory or an I/O error; those and empty folders add
        // nothing, though an empty subfolder keeps the entry its parent already wrote.
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // 对于子文件夹，递归调用并传入新的相对路径
                String nestedBasePath = basePath + file.getName() + "/";
                // The directory entry precedes its children: with basePath "lib/" and subfolder
                // "types", the entry is "lib/types/" and its files become "lib/types/x.d.ts".
                zos.putNextEntry(new ZipEntry(nestedBasePath));
                zipSubDirectory(nestedBasePath, file, zos, fileFilter);
            } else {
                if (!fileFilter.accept(file)) {
                    continue;
                }
                try (FileInputStream fis = new FileInputStream(file)) {
                    // The entry is opened only after the file opens, so an unreadable file throws
                    // before any entry exists; the next putNextEntry closes this one.
                    zos.putNextEntry(new ZipEntry(basePath + file.getName()));
                    int length;
                    // Copies in chunks of up to 4096 bytes until read returns -1.
                    while ((length = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length);
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        File dirToZip = new File("/path/to/folder");
        File outputZip = new File("/path/to/output.zip");
        // Uses the accept-all filter, so every regular file under the folder is zipped.
        ZipDirectory.gen(dirToZip, outputZip, new DefaultFileFilter());
    }
}
