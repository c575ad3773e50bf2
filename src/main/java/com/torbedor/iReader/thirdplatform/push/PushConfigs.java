package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/** Push SDK keys (e.g. "UMENG_APPKEY"), read from the application's manifest meta-data. */
public class PushConfigs {

    /** "" when the key is not declared. */
    public static String getConfig(String key) {
        try {
            Context context = APP.getAppContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
