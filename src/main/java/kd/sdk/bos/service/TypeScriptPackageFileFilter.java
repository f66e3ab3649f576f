/*
 * Single shared filter that selects the files a TypeScript package needs: non-empty regular files
 * named package.json or ending in .d.ts. Directories are rejected outright. For every other file,
 * emptiness is checked by reading one character before the name test.
 */
package kd.sdk.bos.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import kd.sdk.kingscript.log.Logs;

import org.slf4j.Logger;

/**
 * TypeScriptPackageFilter
 * </p>
 * 根据名称过滤TypeScriptPackage需要的文件
 * 1. package.json
 * 2. *.d.ts
 *
 *
 **/
public class TypeScriptPackageFileFilter implements FileFilter {
    private final static Logger logger = Logs.getLogger();

    private static TypeScriptPackageFileFilter instance;
    private TypeScriptPackageFileFilter() {}

    /**
     * Creates the instance lazily on first call; the filter keeps no state, so one instance serves
     * every zip.
     */
    public static TypeScriptPackageFileFilter getInstance() {
        if (instance == null) {
            instance = new TypeScriptPackageFileFilter();
        }
        return instance;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return false;
        }
        // This opens the file, so each non-directory file is read once before its name is even
        // checked.
        if (isFileEmpty(file)) {
            return false;
        }
        String name = file.getName();
        if (name.equals("package.json")) {
            return true;
        }
        if (name.endsWith(".d.ts")) {
            return true;
        }
        return false;
    }

    /**
     * Reads a single character; -1 means zero length. A read failure is logged and counted as
     * empty, so that file stays out of the zip.
     */
    private static boolean isFileEmpty(File file) {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            return br.read() == -1;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return true;
        }
    }
}
