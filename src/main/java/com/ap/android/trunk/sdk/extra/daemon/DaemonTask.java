package com.ap.android.trunk.sdk.extra.daemon;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Background push task of the AP SDK; carries the notification it posts.
 */
public class DaemonTask {

    /**
     * One push notification: b app name, c icon address, d title, e text, f click target (a link
     * or deep link), g optional large image address.
     */
    public static class NotificationData implements Serializable {
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;

        public NotificationData() {
        }

        public NotificationData(String appName, String iconUrl, String title, String text, String target, String imageUrl) {
            b = appName;
            c = iconUrl;
            d = title;
            e = text;
            f = target;
            g = imageUrl;
        }

        /** Postable: an icon address and a title are present. */
        public boolean a() {
            return !TextUtils.isEmpty(c) && !TextUtils.isEmpty(d);
        }

        @Override
        public int hashCode() {
            return (String.valueOf(d) + '|' + e + '|' + f).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof NotificationData && o.hashCode() == hashCode();
        }
    }
}
