package com.torbedor.utils;

import android.content.Context;

import java.io.File;

/**
 * Storage folders of the utils: FOLDER_NAME under the app's external files (internal files when
 * there is no external storage).
 */
public class PATH {
    public static String FOLDER_NAME = "app";
    private static String basePath;

    public static void init() {
        Context context = ContextUtils.getContext();
        File root = null;
        if (context != null) {
            root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
        }
        if (root == null) {
            return;
        }
        File dir = new File(root, FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        basePath = dir.getAbsolutePath() + File.separator;
    }

    public static String getBasePath() {
        if (basePath == null) {
            init();
        }
        return basePath;
    }
}
