package com.welvovio.nigmax.core.utils;

import java.io.File;

/**
 * File helpers.
 */
public class GUFiles {

    /** Deletes the directory with everything in it; true when it is gone. */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }
}
