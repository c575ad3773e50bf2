package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * App keys of third-party platforms, read from the manifest meta-data "<platform>_app_key" (for
 * example "tiktok_app_key"). Empty when not set.
 */
public class ThirdPlatformKeys {

    public static String getAppKey(Context context, String platform) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                Object value = meta.get(platform + "_app_key");
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
