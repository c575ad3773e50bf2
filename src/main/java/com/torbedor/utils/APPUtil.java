package com.torbedor.utils;

import android.content.Context;

/**
 * Build facts of the host app, filled in at start-up by UtilsInit.
 */
public class APPUtil {
    public static String APPLICATION_ID = "";
    public static int VERSION_CODE;
    public static String VERSION_NAME = "";
    public static boolean IS_DEBUG;
    public static String CUSTOMER_ID = "";
    public static String INNER_VERSION_CODE = "";
    public static boolean IS_DG_CONFIG;

    public static String getPackageName(Context context) {
        return context == null ? APPLICATION_ID : context.getPackageName();
    }
}
