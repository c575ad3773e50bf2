package com.torbedor.iReader.thirdplatform.push;

import androidx.core.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

import org.json.JSONObject;

/** Small helpers for push messages: device id, link extraction and the notification switch. */
public class UserLoginHelper {

    public static String getDeviceId() {
        return DeviceInfor.getAndroidId();
    }

    /** The "url" of a JSON push payload; a payload that is not JSON is taken as the link itself. */
    public static String parseUrl(String data) {
        if (data == null) {
            return "";
        }
        try {
            return new JSONObject(data).optString("url", "");
        } catch (Exception e) {
            return data;
        }
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(APP.getAppContext()).areNotificationsEnabled();
    }
}
