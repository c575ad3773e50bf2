package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

import java.io.File;

/**
 * The app's folder for temporary files, in its private cache.
 */
public class TempFileHelper {

    private static final String DIR_NAME = "temp";

    /** The folder path with a trailing "/". */
    public static String getPath() {
        File dir = new File(APP.getAppContext().getCacheDir(), DIR_NAME);
        return dir.getAbsolutePath() + "/";
    }

    /** Deletes everything in the folder. */
    public static void clear() {
        File dir = new File(getPath());
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FILE.delete(child);
            }
        }
    }
}
