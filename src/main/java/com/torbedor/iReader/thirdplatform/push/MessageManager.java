package com.torbedor.iReader.thirdplatform.push;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import net.UrlQuery;

import java.util.HashMap;

/**
 * Push notifications after they were shown: a tap is remembered and reported to the server
 * (GET {URL_BASE}/api/push/click?pushId=&amp;deviceId=&amp;extra=, answer ignored), and notifications
 * can be taken down by id.
 */
public class MessageManager {

    public static final String URL_PUSH_CLICK = URL.URL_BASE + "/api/push/click?";
    private static final String KEY_LAST_CLICK = "push_last_click_id";

    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void onPushClick(String pushId, String pushExtra, String deviceId) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        // PushNotifier tags each notification with its push id.
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(pushId, pushId.hashCode());
        }
        SPHelper.getInstance().setString(KEY_LAST_CLICK, pushId);
        HashMap<String, String> params = new HashMap<>();
        params.put("pushId", pushId);
        params.put("deviceId", deviceId == null ? "" : deviceId);
        params.put("extra", pushExtra == null ? "" : pushExtra);
        new HttpChannel().getUrlString(URL.appendURLParam(URL_PUSH_CLICK + UrlQuery.toQueryString(params, "pushId")));
    }

    /** Takes down the notification posted with this id (no tag). */
    public void cancelNotification(int id) {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(id);
        }
    }

    private static NotificationManager manager() {
        return (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
