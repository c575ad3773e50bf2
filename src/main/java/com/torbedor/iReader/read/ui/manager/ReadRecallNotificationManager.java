/*
 * Schedules a once-a-day local notification meant to bring the user back to reading.
 * startNotificationCountdown posts work on the main handler that waits until the configured push
 * time has passed since today's recorded start time. showNotification then applies its checks:
 * teen mode, already shown today, reading or playing now, missing config, notification permission,
 * reading time and channel state. Only if all pass does it post the notification and record the
 * day. Start time, reading time and show date live in SPHelper under keys built from the account
 * name and today's date, so they reset per day and per account. isTimerRunning and the handler are
 * shared by the static entry point and the instance, and stopCountdown removes pending work and
 * drops the handler.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import app.push.NotificationChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

import org.json.JSONObject;

/**
 * 阅读唤起推送
 */
public class ReadRecallNotificationManager {
    public static final String TAG = "ReadNotificationManager";


    private static final int NOTIFICATION_ID = 0x3E9;
    // 一分钟的毫秒数
    private static final long ONE_MINUTE_MS = 60 * 1000L;
    // 基础延迟时间（毫秒）
    private static final long ZERO_DELAY_MS = 0L;
    /**
     * Resolved once when the class loads and used both for the builder and for the channel check.
     */
    private static final String CHANNEL_ID = NotificationChannels.getChannelId(NotificationChannels.CHANNEL_TYPE_READING);

    /**
     * Public and static; the entry points return early, and showNotification shows nothing, while
     * it is null.
     */
    public static ReadRecallPushConfig pushConfig;

    private static final ReadRecallNotificationManager instance = new ReadRecallNotificationManager();
    /**
     * Set when the first delay is posted and cleared when a check or show runs or on stop; it
     * keeps startNotificationCountdown from posting a second check.
     */
    private static boolean isTimerRunning = false;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Captured once; releaseHandler sets it to null and nothing here reassigns it, so after
     * stopCountdown startDelayedCheck returns early and no further countdown is scheduled on this
     * instance.
     */
    private Handler handler = IreaderApplication.getInstance().getMainHandler();

    /**
     * 启动推送倒计时
     *
     * @param isAppStart 是否为app启动时的检查
     */
    public static void startNotificationCountdown(boolean isAppStart) {
        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置");
            }
            return;
        }

        if (isTimerRunning) {
            if (PluginRely.isDebuggable()) {
                log("已经开启倒计时了，不再重复开启");
            }
            return;
        }

        instance.startDelayedCheck(isAppStart);
    }

    // 判断频道通知权限是否开启（8.0）
    private static boolean isChannelEnabled(String channelId) {
        // Below API 26 there are no channels, so the check passes; otherwise importance 0, the
        // platform's IMPORTANCE_NONE, counts as turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        final NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
        int importance = notificationChannel.getImportance();
        return importance != 0;
    }

    private void startDelayedCheck(boolean isAppStart) {
        if (handler == null) {
            return;
        }

        // 校验时间，延迟或立刻执行 上报时长 检测统计时长
        if (isTimerRunning) {
            return;
        }
        // Records now as today's start on the day's first call but returns the earlier value,
        // which is then 0. With an aim of zero, remaining works out to firstShowTime minus now, so
        // on that first call it is about minus now and the check runs at once. A delay is
        // scheduled only when the stored start lies after the current clock.
        long firstShowTime = ensureTodayStartTime();
        // 计算到达aimTimeMs的剩余时间
        long aimTimeMs = ZERO_DELAY_MS;
        // 计算从今日记录的开始时间到当前的时长
        long currentDurationMs = System.currentTimeMillis() - firstShowTime;
        // 计算距离目标时间点还需要的剩余时长
        long remainingTimeMs = aimTimeMs - currentDurationMs;
        // 时间校验未通过，启动延迟任务
        if (remainingTimeMs > 0) {
            if (isAppStart && PluginRely.isDebuggable()) {
                log("app启动检查，首次进入阅读页时长不满足，进入阅读页时长：" + (currentDurationMs) + "，间隔时长" + aimTimeMs);
            }
            scheduleFirstCountdown(remainingTimeMs);
        } else {
            // Running the check at once lets it work out the real wait from the configured push
            // time.
            checkAndShowRunnable.run();
        }
    }

    private void updateReadingTime() {
        // The value is logged as seconds and later compared with readTime * 60, so it is handled
        // as seconds read today.
        long firstHourReadTime = PluginRely.getTodayReadingTime();
        SPHelper.getInstance().setLong(getFirstHourReadTimeKey(), firstHourReadTime);
        if (PluginRely.isDebuggable()) {
            log("更新客户端push阅读时长：" + firstHourReadTime + "s");
        }
    }

    // 存储显示记录
    private void saveShowDate() {
        SPHelper.getInstance().setString(getShowTimeKey(), getTodayDate());
    }

    // 未记录今日开始时间时写入当前时间，返回的是写入前的记录值
    private long ensureTodayStartTime() {
        long todayStartTime = getTodayStartTime();
        // A non-positive stored value means no start has been recorded under today's key.
        if (todayStartTime <= 0) {
            SPHelper.getInstance().setLong(getTodayStartTimeKey(), System.currentTimeMillis());
        }
        return todayStartTime;
    }

    // 检查并显示
    private final Runnable checkAndShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes the stored reading time first, so the read-time check in showNotification
            // sees a current value while still inside the window.
            refreshReadingTime();

            // Cleared before deciding, so a later startNotificationCountdown is not blocked while
            // showNotificationRunnable is waiting.
            isTimerRunning = false;
            if (pushConfig == null) {
                return;
            }

            long firstShowTime = getTodayStartTime();

            // 目标时长：配置的推送时间（分钟）
            long aimTimeMs = ZERO_DELAY_MS + (ONE_MINUTE_MS * pushConfig.getPushTime());
            // 计算从今日记录的开始时间到当前的时长
            long currentDurationMs = System.currentTimeMillis() - firstShowTime;
            // 计算距离目标时间点还需要的剩余时长
            long remainingTimeMs = aimTimeMs - currentDurationMs;
            // Example: a push time of 30 minutes gives an aim of 1,800,000 ms; a start recorded 10
            // minutes ago leaves 1,200,000 ms, so showNotificationRunnable is posted 20 minutes
            // out. Once the aim has passed, the notification is tried at once.
            if (remainingTimeMs <= 0) {
                // 校验通过，执行显示通知
                showNotification();
            } else {
                if (handler != null) {
                    if (PluginRely.isDebuggable()){
                        log("未到展示时间，继续计时, 剩余时间：" + remainingTimeMs / 1000 + "s");
                    }
                    // Posts the show runnable directly, so reading time is not refreshed again
                    // before the checks run.
                    handler.postDelayed(showNotificationRunnable, remainingTimeMs);
                }
            }
        }
    };

    // 显示通知的Runnable
    private final Runnable showNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    private Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private PendingIntent createClickPendingIntent() {
        Context context = APP.getAppContext();
        Intent intent = new Intent();
        intent.setClass(context, ReadRecallPushClickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed request code with FLAG_UPDATE_CURRENT makes each new notification reuse one
        // PendingIntent; FLAG_IMMUTABLE is required when targeting API 31 and later.
        return PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long getFirstHourReadTime() {
        // Returns 0 when nothing has been saved today, which passes the reading-time check.
        return SPHelper.getInstance().getLong(getFirstHourReadTimeKey(), 0);
    }

    private String getFirstHourReadTimeKey() {
        // The user-name and date suffix gives a fresh value per account per day; the name is read
        // at call time, so after a login switch another entry is read.
        return "URRN_first_hour_read_time2_" + Account.getInstance().getUserName() + "_" + getTodayDate();
    }

    /**
     * 获取单例实例
     */
    public static ReadRecallNotificationManager getInstance() {
        return instance;
    }

    private long getTodayStartTime() {
        return SPHelper.getInstance().getLong(getTodayStartTimeKey(), 0);
    }

    private String getTodayStartTimeKey() {
        return "URRN_today_read_start_time_" + Account.getInstance().getUserName() + "_" + getTodayDate();
    }

    private static String getShowTimeKey() {
        return "URRN_show_time_" + Account.getInstance().getUserName() + "_" + getTodayDate();
    }

    // 辅助方法：获取当前日期
    private static String getTodayDate() {
        // This yyyy-MM-dd string is the day boundary for every key in this class.
        return Util.getTimeFormatStr(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    // 检查今天是否已经显示过
    private static boolean isShownToday() {
        String lastShowDate = SPHelper.getInstance().getString(getShowTimeKey(), "");
        // saveShowDate writes today's date under a key that already holds today's date, so any
        // stored value found here matches.
        return !TextUtils.isEmpty(lastShowDate) && lastShowDate.equals(getTodayDate());
    }


    private void cancelNotification() {
        // Cancels only when both a built notification and the manager are held; the id matches the
        // one passed to notify.
        if (notification != null) {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_ID);
                notification = null;
            }
        }
    }

    // 检查是否在阅读页
    private boolean isInReadingPage() {
        Activity activity = APP.getCurrActivity();
        // Voice player state 3 counts as reading even when no reading screen is in front.
        return activity instanceof Activity_BookBrowser_TXT ||
                activity instanceof ActivityCartoon ||
                activity instanceof ClubPlayerActivity ||
                VoicePlayerManager.getInstance().getPlayState() == 3;
    }

    private static void log(String content) {
        LOG.I(TAG, content);
    }

    private void scheduleFirstCountdown(long delayMs) {
        if (PluginRely.isDebuggable()) {
            log("开始第一段倒计时，剩余时长：" + delayMs);
        }
        // Set before posting, so a second startNotificationCountdown during the delay returns
        // early.
        isTimerRunning = true;
        handler.postDelayed(checkAndShowRunnable, delayMs);
    }

    private void releaseHandler() {
        if (handler != null) {
            // Removes both runnables, because either the first check or the later show may be
            // pending.
            handler.removeCallbacks(checkAndShowRunnable);
            handler.removeCallbacks(showNotificationRunnable);
            handler = null;
        }
    }

    private void reportNotificationItem() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            jsonObject.put("position", "系统通知栏");
            jsonObject.put("content", "客户端通知栏PUSH");
            if (pushConfig != null) {
                jsonObject.put("push_title", pushConfig.getTitle());
                jsonObject.put("push_content", pushConfig.getContent());
                jsonObject.put("push_type", pushConfig.getPushType());
            }
            // Failures while building the JSON or tracking are logged and do not affect the
            // notification, which is already posted.
            SensorsDataHelper.trackEvent2("get_Item", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 显示推送
    private void showNotification() {
        // Cleared first, so every return path below leaves the countdown free to start again.
        isTimerRunning = false;
        // 检查是否是青少年模式
        if (ActivityTeenagers.isTeenagersMode()) {
            if (PluginRely.isDebuggable()) {
                log("青少年模式，不显示通知");
            }
            return;
        }
        // 检查今天是否已经显示过
        if (isShownToday()) {
            if (PluginRely.isDebuggable()) {
                log("该用户今日已经显示过了，不再显示通知");
            }
            return;
        }

        // 检查是否在阅读页
        if (isInReadingPage()) {
            if (PluginRely.isDebuggable()) {
                log("有阅读行为，不显示通知");
            }
            return;
        }


        if (pushConfig == null) {
            if (PluginRely.isDebuggable()) {
                log("没有配置，不显示通知");
            }
            return;
        }

        // 检查通知权限
        if (!NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
            if (PluginRely.isDebuggable()) {
                log("没有开启通知权限，不显示通知");
            }
            return;
        }

        // 检查阅读时长
        long firstHourReadTime = getFirstHourReadTime();
        // readTime is in minutes, and times 60 gives seconds to compare with the stored reading
        // time. Example: readTime 5 gives 300, so 120 s read lets the notification through and 300
        // s stops it. Only users below the threshold get it.
        int readTimeSecond = pushConfig.getReadTime() * 60;
        if (firstHourReadTime >= readTimeSecond) {
            if (PluginRely.isDebuggable()) {
                log("阅读时长不满足，不显示通知  阅读时长：" + firstHourReadTime + "，配置时长：" + readTimeSecond);
            }
            return;
        } else {
            if (PluginRely.isDebuggable()) {
                log("阅读时长满足， 阅读时长：" + firstHourReadTime + "，配置时长：" + readTimeSecond);
            }
        }

        // 检查通知渠道
        try {
            if (!isChannelEnabled(CHANNEL_ID)) {
                if (PluginRely.isDebuggable()) {
                    log("通知权限中对应频道未开启，不显示通知");
                }
                return;
            }
        } catch (Exception e) {
            // Any exception from the channel check, such as getNotificationChannel returning null
            // for a channel never created, is ignored and the notification is still shown.
            e.printStackTrace();
            // 检查渠道异常 可以继续执行显示
        }

        if (notificationManager == null) {
            // Fetched once and kept for cancelNotification.
            notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 构建通知
        Notification.Builder builder = new Notification.Builder(APP.getAppContext())
                .setSmallIcon(Util.getNotificationIconId())
                .setAutoCancel(true)
                .setContentTitle(pushConfig.getTitle())
                .setContentText(pushConfig.getContent())
                .setContentIntent(createClickPendingIntent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, a notification is shown only when it names a channel.
            builder.setChannelId(CHANNEL_ID);
        }
        notification = builder.build();
        // The fixed id makes a later notification from this class replace an earlier one rather
        // than stack.
        notificationManager.notify(NOTIFICATION_ID, notification);

        reportNotificationItem();
        // The date is saved last, so a failed check earlier leaves today open for another attempt.
        saveShowDate();

        if (PluginRely.isDebuggable()) {
            log("开启通知");
        }
    }


    /**
     * 在配置的推送时长内更新客户端push阅读时长
     */
    public void refreshReadingTime() {
        // The window is the push time in minutes converted to ms, counted from today's start; with
        // no config it is 0, so the value is stored only if no time has passed. Outside the window
        // the stored value is frozen, so the read-time check compares only reading done in the
        // first push-time minutes.
        long firstHourReadTime = pushConfig != null ? pushConfig.getPushTime() * 60 * 1000 : 0;
        long firstShowTime = getTodayStartTime();
        if (System.currentTimeMillis() - firstShowTime > firstHourReadTime) {
            return;
        }
        updateReadingTime();
    }

    public void stopCountdown() {
        // The flag is cleared and pending runnables removed first; the final reading-time update
        // after that does not need the handler.
        isTimerRunning = false;
        // 释放Handler
        releaseHandler();
        // 更新阅读时间
        refreshReadingTime();

    }
}
