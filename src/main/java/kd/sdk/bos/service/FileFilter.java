/*
 * Decides, for each regular file met while zipping a directory, whether it goes in.
 */
package kd.sdk.bos.service;

import java.io.File;

/**
 * 文件过滤器
 *
 *
 **/
public interface FileFilter {
    boolean accept(File file);
}
