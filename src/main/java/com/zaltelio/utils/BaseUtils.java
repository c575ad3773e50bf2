package com.zaltelio.utils;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * The application context the UBiX SDK's views and helpers use; the app's own when none was set.
 */
public class BaseUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context != null ? context : APP.getAppContext();
    }
}
