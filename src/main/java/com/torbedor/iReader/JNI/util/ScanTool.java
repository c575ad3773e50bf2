package com.torbedor.iReader.JNI.util;

import java.io.File;

/**
 * File counting and clean-up of one folder (the chapter cache).
 */
public class ScanTool {

    /** Number of plain files directly in dir; 0 when dir is missing. */
    public static int getFileCountInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            if (file.isFile()) {
                count++;
            }
        }
        return count;
    }

    /** Deletes the plain files directly in dir; sub folders stay. */
    public static void delFilesInDir(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
