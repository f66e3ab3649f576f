/*
 * Filter that accepts every file, so zipping keeps every regular file.
 */
package kd.sdk.bos.service;

import java.io.File;

/**
 * 默认文件过滤器，接受所有文件
 *
 *
 **/
public class DefaultFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return true;
    }
}
