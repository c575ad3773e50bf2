/*
 * Supplies device fields as strings for event params. The id and version come from app-level
 * values and ignore the context. The SIM fields ask TelephonyManager and fall back to "" when the
 * context, service or value is missing.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;

/** Device fields of the public params sent with every behaviour event. */
public class DeviceInfoUtil {

    public static String getDeviceId(Context context) {
        return DeviceInfor.getAndroidId();
    }

    public static String getInnerVersion(Context context) {
        return Device.APP_UPDATE_VERSION;
    }

    /** Number of SIM slots, "" when unknown. */
    public static String getSimNum(Context context) {
        TelephonyManager tm = telephony(context);
        // getPhoneCount exists only from API 23 (M) on, so older systems report "" instead of
        // calling it.
        if (tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        return String.valueOf(tm.getPhoneCount());
    }

    /** Operator code (MCC+MNC) of the SIM, "" when none. */
    public static String getSimType(Context context) {
        TelephonyManager tm = telephony(context);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** "widthxheight" in pixels. */
    public static String getScreenSize(Context context) {
        // Unlike the SIM methods, this needs a non-null context. Example: 1080 by 1920 gives
        // "1080x1920".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    private static TelephonyManager telephony(Context context) {
        // A null context gives null, which the callers turn into "".
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
