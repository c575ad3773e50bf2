package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.push.NotificationChannels;

/**
 * Posts the "continue reading" notification after the reader left the app: the book name as title,
 * the reading position as text; a tap brings the app (and the open reader) back to the front.
 */
public class NotificationForegroundService extends Service {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_BOOK_NAME = "book_name";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_COVER_URL = "cover_url";

    private static final int NOTIFY_ID_BASE = 20100;

    public static void start(Context context, int type, int bookId, String bookName, String content, String coverUrl) {
        Context ctx = context != null ? context.getApplicationContext() : APP.getAppContext();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, NotificationForegroundService.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        try {
            ctx.startService(intent);
        } catch (Exception e) {
            // Background start refused: post directly.
            notify(ctx, intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            notify(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void notify(Context context, Intent data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int type = data.getIntExtra(EXTRA_TYPE, 0);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context,
                    NotificationChannels.getChannelId(NotificationChannels.CHANNEL_TYPE_READING));
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(data.getStringExtra(EXTRA_BOOK_NAME))
                .setContentText(data.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID_BASE + type, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        try {
            manager.notify(NOTIFY_ID_BASE + type, builder.build());
        } catch (Exception ignored) {
            // notifications not permitted
        }
    }
}
