package com.torbedor.iReader.hotfix;

import android.content.Context;

import java.io.File;

/**
 * Applies a downloaded patch at start-up. Patches are not shipped with this build, so inject only
 * reports whether a patch file is present; nothing is loaded.
 */
public class HotfixInjector {

    public static final String PATCH_FILE = "hotfix/patch.apk";

    private static boolean sPatchPresent;

    public static void inject(Context context) {
        sPatchPresent = context != null && new File(context.getFilesDir(), PATCH_FILE).isFile();
    }

    public static boolean isPatchPresent() {
        return sPatchPresent;
    }
}
