/*
 * Produces a device identifier once and keeps it in a static field, so getDeviceID computes it on
 * first use and returns the stored value afterward. The phone identifier is read only when the
 * platform check passes and phone-state permission is held; otherwise lookup falls back to the
 * OAID or the Android id.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.plugin.PluginRely;

import permission.PermissionHelper;

public class ReyunUtil {


    private static String sDeviceID = null;

    /**
     * Reads the IMEI, falling back to the OAID and then the Android id.
     *
     * @param context 上下文
     * @return 设备id
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getCachedDeviceId(Context context) {
        String deviceId;
        try {
            TelephonyManager telephonyManager = null;
            if (PluginRely.isAllowAndroid() && PermissionHelper.hasPermission("android.permission.READ_PHONE_STATE")) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // API 26+ uses getImei(0), API 23 to 25 uses getDeviceId(0) and older versions use
            // getDeviceId(); a null manager yields null, which sends control to the fallback.
            deviceId = telephonyManager == null ? null : (Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei(0) : (Build.VERSION.SDK_INT >= 23 ? telephonyManager.getDeviceId(0) : telephonyManager.getDeviceId()));
            if (isNullOrEmpty(deviceId)) {
                String str = PluginRely.getOaid();
                // An OAID that is null, empty or "unknown" is rejected in favor of the Android id.
                if (str != null && !str.equals("unknown") && str.length() > 0) {
                    deviceId = str;
                } else {
                    deviceId = DeviceInfor.getAndroidId();
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup takes the same OAID-then-Android-id fallback.
            String str = PluginRely.getOaid();
            if (str != null && !str.equals("unknown") && str.length() > 0) {
                deviceId = str;
            } else {
                deviceId = DeviceInfor.getAndroidId();
            }
        }
        return deviceId;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }


    public static String getDeviceID(Context context) {
        // A null result is not kept, so the lookup repeats on the next call.
        if (sDeviceID == null) {
            sDeviceID = getCachedDeviceId(context);
        }
        return sDeviceID;
    }

}
