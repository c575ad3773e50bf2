package com.torbedor.iReader.tools;

import android.content.Context;
import android.provider.Settings;

/**
 * Device ids sent with requests.
 */
public final class DeviceIdUtil {

    private DeviceIdUtil() {
    }

    /** The Android id of the device ("" when not readable). */
    public static String getPAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
