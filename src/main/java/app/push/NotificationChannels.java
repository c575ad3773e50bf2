/*
 * Maps a channel type to a notification channel id and creates that channel on first use. On API
 * 26 and later each of the four channels is built once, cached in a static field and registered
 * with the NotificationManager; below API 26 nothing is created and only the id is returned. The
 * channels differ only in id, display name and importance.
 */
package app.push;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.app.APP;

public class NotificationChannels {
    /**
     * Type codes accepted by getChannelId; any other value is treated as the activity type.
     */
    public static final int CHANNEL_TYPE_ACTIVITY = 1;
    public static final int CHANNEL_TYPE_AUDIO = 2;
    public static final int CHANNEL_TYPE_PROGRESS = 3;
    public static final int CHANNEL_TYPE_READING = 4;
    /**
     * Ids handed to the system, which identifies a channel by id, so changing one creates a new
     * channel rather than renaming the old one.
     */
    public static final String CHANNEL_ID_ACTIVITY = "1";
    public static final String CHANNEL_ID_AUDIO = "2";
    public static final String CHANNEL_ID_PROGRESS = "3";
    public static final String CHANNEL_ID_READING = "4";
    public static final String CHANNEL_NAME_ACTIVITY = "活动通知";
    public static final String CHANNEL_NAME_AUDIO = "音频通知";
    public static final String CHANNEL_NAME_PROGRESS = "进度通知";
    public static final String CHANNEL_NAME_READING = "阅读提示";

    /**
     * Null until the matching create method runs on API 26 or later; volatile so a cached instance
     * is visible to other threads.
     */
    public static volatile NotificationChannel activityChannel;
    public static volatile NotificationChannel audioChannel;
    public static volatile NotificationChannel progressChannel;
    public static volatile NotificationChannel readingChannel;

    /**
     * Example: getChannelId(3) creates the progress channel if needed and returns "3";
     * getChannelId(0) falls to the default branch and returns "1".
     */
    public static String getChannelId(int channelType) {
        switch (channelType) {
            case CHANNEL_TYPE_AUDIO:
                createAudioChannel();
                return CHANNEL_ID_AUDIO;
            case CHANNEL_TYPE_PROGRESS:
                createProgressChannel();
                return CHANNEL_ID_PROGRESS;
            case CHANNEL_TYPE_READING:
                createReadingChannel();
                return CHANNEL_ID_READING;
            case CHANNEL_TYPE_ACTIVITY:
            default:
                createActivityChannel();
                return CHANNEL_ID_ACTIVITY;
        }
    }

    /**
     * Low importance, so notifications on this channel make no sound.
     */
    @SuppressLint("WrongConstant")
    public static void createAudioChannel() {
        // NotificationChannel exists only from API 26, so older versions return before touching
        // it.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        // The field is assigned before the manager is looked up; once set, later calls skip
        // creation even if the manager was null.
        if (audioChannel == null) {
            audioChannel = new NotificationChannel(CHANNEL_ID_AUDIO, CHANNEL_NAME_AUDIO,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(audioChannel);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static void createReadingChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (readingChannel == null) {
            readingChannel = new NotificationChannel(CHANNEL_ID_READING, CHANNEL_NAME_READING,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(readingChannel);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static void createProgressChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (progressChannel == null) {
            progressChannel = new NotificationChannel(CHANNEL_ID_PROGRESS, CHANNEL_NAME_PROGRESS,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(progressChannel);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static void createActivityChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (activityChannel == null) {
            activityChannel = new NotificationChannel(CHANNEL_ID_ACTIVITY, CHANNEL_NAME_ACTIVITY,
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager nm = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(activityChannel);
            }
        }
    }
}
