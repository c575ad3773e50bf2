package com.torbedor.iReader.tools;

import android.os.Environment;

import java.io.File;

/**
 * External storage state and the app's root folder on it.
 */
public class DirUtil {

    private static final String ROOT_NAME = "iReader";

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Mounted and writable. */
    public static boolean isStorageAvailable() {
        if (!hasSdcard()) {
            return false;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.canWrite();
    }

    /** The app's folder on external storage, with a trailing "/". */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_NAME + "/";
    }
}
