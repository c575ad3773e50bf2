/*
 * Returns the SIM's line-1 number normalized to at most 11 digits. The permission check comes
 * first, so getLine1Number is never called without READ_PHONE_STATE; a missing context, a missing
 * number or any failure gives "".
 */
package com.torbedor.iReader.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The device's own phone number (11 digits, country code dropped), when the phone permission is
 * granted and the SIM tells it; otherwise "".
 */
public class DeviceNumberHelper {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceNumber(Context context) {
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (TextUtils.isEmpty(number)) {
                return "";
            }
            // All non-digits are stripped, then only the last 11 digits are kept. For example,
            // "+86" followed by 11 digits becomes 13 digits, of which the last 11 remain.
            number = number.replaceAll("[^0-9]", "");
            return number.length() > 11 ? number.substring(number.length() - 11) : number;
        } catch (Exception e) {
            return "";
        }
    }
}
