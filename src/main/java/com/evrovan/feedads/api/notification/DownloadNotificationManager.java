/*
 * Posts and updates one custom download notification per package name. It shows a title, the ad
 * name, a progress bar, a status icon and an optional pause or continue button that fires a
 * broadcast carrying the package name. Everything is gated by the static enabled flag. Each
 * package keeps one notification ID in the map until it is cancelled, and pending handler messages
 * keyed by that ID limit progress updates to about one per second. cancelNotification removes the
 * notification, the ID and the pending message, so the package starts afresh.
 */
package com.evrovan.feedads.api.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evrovan.feedads.R;
import com.evrovan.feedads.util.AppUtil;

import java.util.HashMap;

/**
 * App 下载管理类，负责广告app下载提示
 */
public class DownloadNotificationManager {
    /**
     * Download states passed to showDownloadNotification; PROGRESS and WAITING render the same
     * way.
     */
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_FINISHED = 4;

    /**
     * Maps a package name to its notification ID; the same ID also names the notification channel
     * and serves as the PendingIntent request code.
     */
    public HashMap<String, Integer> notificationIds = new HashMap<>();

    /**
     * Only its message queue is used, as a timer: a pending message whose what is a notification
     * ID marks that notification as recently updated.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 控制外层开关
     */
    public static boolean enabled = false;

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        return SingletonHolder.getInstance();
    }

    //show notification
    public void showDownloadNotification(Context context, String packageName, String des, String adName, int state, int percent,boolean isShowButton) {
        //close
        if (!enabled) {
            return;
        }
        int notificationID;
        if (notificationIds.containsKey(packageName)) {
            notificationID = notificationIds.get(packageName);
        } else {
            // A new package gets the current time in milliseconds truncated to int as its ID, kept
            // until cancelNotification.
            notificationID = (int) System.currentTimeMillis();
            notificationIds.put(packageName, notificationID);
        }

        // 延时消息用于限制进度通知的刷新频率
        if (handler.hasMessages(notificationID) && state == STATE_PROGRESS) {
            // Only PROGRESS updates are dropped: after a post at 0 ms, a progress call at 400 ms
            // returns here and one at 1200 ms is posted, while a PAUSED call at 400 ms still goes
            // through.
            return;
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_download_notifycation);
        contentView.setTextViewText(R.id.tv_title, des);
        contentView.setTextViewText(R.id.tv_download_des, adName);
        contentView.setProgressBar(R.id.sb_download_progress, 100, percent, false);  //通知显示进度
        // The button shows only when the caller asks for it and the download is not finished.
        if (isShowButton&&state != STATE_FINISHED){
            contentView.setViewVisibility(R.id.tv_button,View.VISIBLE);
        }
        else {
            contentView.setViewVisibility(R.id.tv_button,View.INVISIBLE);
        }

        Intent intent = new Intent("com.evrovan.adsdk.download");
        intent.putExtra("download_pck_name", packageName);

        // The notification ID is the request code, so each package has its own broadcast
        // PendingIntent and FLAG_UPDATE_CURRENT only updates that package's extra.
        PendingIntent couponPendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // In FINISHED the status text and progress bar are hidden and no button click is wired;
        // the whole notification gets the broadcast intent as its content intent below instead.
        switch (state) {
            case STATE_PROGRESS:
            case STATE_WAITING:
                contentView.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_downloading);
                contentView.setTextViewText(R.id.tv_download_status, context.getString(R.string.downloading));
                contentView.setTextViewText(R.id.tv_button, context.getString(R.string.pause));
                contentView.setViewVisibility(R.id.sb_download_progress, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.tv_button, couponPendingIntent);
                break;
            case STATE_PAUSED:
                contentView.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_download_prompt);
                contentView.setTextViewText(R.id.tv_download_status, context.getString(R.string.pause));
                contentView.setTextViewText(R.id.tv_button, context.getString(R.string.goon));
                contentView.setViewVisibility(R.id.sb_download_progress, View.VISIBLE);
                contentView.setOnClickPendingIntent(R.id.tv_button, couponPendingIntent);
                break;

            case STATE_FINISHED:
                contentView.setImageViewResource(R.id.img_icon, R.drawable.sg_icon_downloading);

                contentView.setViewVisibility(R.id.tv_download_status, View.GONE);

                contentView.setTextViewText(R.id.tv_button, context.getString(R.string.pause));
                contentView.setViewVisibility(R.id.sb_download_progress, View.GONE);
                break;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // The channel ID is the notification ID as a string, so on Android O and above each
        // package gets its own channel.
        builder = new NotificationCompat.Builder(context, "" + notificationID)
                .setContent(contentView)
                .setSmallIcon(R.drawable.icon_sogou)
                .setAutoCancel(false)
                .setSound(null)
                .setVibrate(null);
        if (state == STATE_FINISHED) {
            builder.setContentIntent(couponPendingIntent);
        }

        // Android O以上需要设置channelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION )
                    .build();
            // High importance, with sound and vibration turned off on the channel; these calls
            // repeat on every update.
            NotificationChannel chan = new NotificationChannel("" + notificationID, AppUtil.getAppName(context), NotificationManager.IMPORTANCE_HIGH);
            chan.setSound(null,audioAttributes);
            chan.enableVibration(false);

            mNotificationManager.createNotificationChannel(chan);
        }
        // Sounds or peeks only when the notification is not already showing, so updates to an
        // existing one stay silent.
        builder.setOnlyAlertOnce(true);

        mNotificationManager.notify(notificationID, builder.build());
        // Starts the one-second window for this ID; it is posted for every state, so any post also
        // holds back the next progress update.
        handler.sendEmptyMessageDelayed(notificationID, 1000);
    }


    public void cancelNotification(Context context, String packageName) {
        final int notificationId;
        // An unknown package is ignored. Removing the pending message as well lets the next post
        // for this package through at once, under a new ID.
        if (notificationIds.containsKey(packageName)) {
            notificationId = notificationIds.get(packageName);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
            notificationIds.remove(packageName);
            handler.removeMessages(notificationId);
        }


    }


    public static class SingletonHolder {

        /**
         * Created when SingletonHolder is first initialized, which the JVM does once and
         * thread-safely on first access through getInstance.
         */
        public static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();

        public static DownloadNotificationManager getInstance() {
            return INSTANCE;
        }
    }
}
