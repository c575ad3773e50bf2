/*
 * Started service that handles a notification click. The method a builds the start intent that
 * carries the notification data. onStartCommand opens data.f as a view intent or, when there is
 * none, the app's launch intent, and then stops itself.
 */
package com.ap.android.trunk.sdk.extra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.extra.daemon.DaemonTask;

/**
 * Receives the click on a push notification and opens its target; with no target it opens the
 * app.
 */
public class APExtraService extends Service {
    public static final String TAG = "APExtraService";
    public static final String EXTRA_DATA = "notification_data";

    /** The intent a notification's click starts this service with. */
    public static Intent a(Context context, DaemonTask.NotificationData data) {
        Intent intent = new Intent(context, APExtraService.class);
        intent.putExtra(EXTRA_DATA, data);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no data.
        DaemonTask.NotificationData data = intent == null ? null
                : (DaemonTask.NotificationData) intent.getSerializableExtra(EXTRA_DATA);
        try {
            Intent open;
            if (data != null && !TextUtils.isEmpty(data.f)) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(data.f));
            } else {
                // Can be null when the package has no launcher activity; in that case nothing is
                // started.
                open = getPackageManager().getLaunchIntentForPackage(getPackageName());
            }
            if (open != null) {
                // Required because the activity is started from a service context rather than from
                // an activity.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(open);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "open notification target failed", e);
        }
        // Stops only if no newer start has arrived; START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
