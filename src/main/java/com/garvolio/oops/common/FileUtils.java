/*
 * Gives size and existence checks for paths, treating blank or missing paths as size 0 or as not
 * existing.
 */
package com.garvolio.oops.common;

import com.garvolio.infrastructure.util.StringUtils;

import java.io.File;

public final class FileUtils {

    /**
     * 计算文件或是文件夹的大小
     */
    public static long getSize(String filepath) {
        long size = 0;
        if (StringUtils.isBlank(filepath)) {
            return size;
        }

        File file = new File(filepath);
        if (!file.exists()) {
            return size;
        }
        // Directories are summed recursively. A folder with files of 10 and 20 bytes plus a
        // subfolder holding a 5-byte file gives 35. A null result from listFiles adds nothing.
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getSize(fileList[i].getAbsolutePath());
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * Returns false for blank paths and when the check throws.
     */
    public static boolean exists(String filepath) {
        if (!StringUtils.isBlank(filepath)) {
            try {
                File file = new File(filepath);
                if (file.exists()) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

}
