/*
 * Runs one countdown that spends the user's ad-free time and reports its progress through local
 * broadcasts. The receiver set up by registerStatusReceiver tracks voice-play and reading state.
 * On each action it receives, it reloads the ad-free amounts from AdUtil and restarts the
 * countdown from noAdTimeMix. While the timer runs, each tick either pauses it, when
 * shouldConsumeNoAdTime returns true, or broadcasts the time left and writes the reduced totals
 * back through AdUtil. A null countDownTimer is the paused state, so pause, restart and reset all
 * go through that one field.
 */
package com.torbedor.iReader.read.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import r9.PermissionManager;

public class ExemptAdTimeManager {
    private static final String TAG = "[EXEMPT_AD_TIME]";
    private volatile static ExemptAdTimeManager instance;
    /**
     * Starting value of the current countdown in milliseconds; updateRemainingTime treats the gap
     * between it and the timer's remaining time as the amount spent.
     */
    private volatile long noAdTimeMix;
    /**
     * Baseline totals for all ads and for page ads, loaded together with noAdTimeMix; the same
     * spent amount is subtracted from each before they are written back, and the fields themselves
     * stay unchanged.
     */
    private volatile long noAdTimePage, noAdTimeAll;

    /**
     * Null means paused or never started; isPaused reads only this field, and pauseCountDown
     * cancels it only after that check.
     */
    private CountDownTimer countDownTimer;

    // 免广告成就任务倒计时时长规则  默认false自然时长  true阅读时长
    private boolean consumeByRead;
    // 用户阅读时长激励或声音时长激励
    private boolean isVoicePlaying = false, isReading = false;
    // 用户播放或阅读的书
    private int readBookId;
    // 阅读页面是否销毁
    private boolean readBookDestroy = true;

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;

    private ExemptAdTimeManager() {
    }

    /**
     * true正在播放听书，false其它状态
     *
     * @return
     */
    private boolean isVoicePlaying() {
        return isVoicePlaying;
    }

    // 是否需要暂停消耗免广告时长
    private boolean shouldConsumeNoAdTime() {
        boolean isConsume = false;
        if (consumeByRead) {
            // VIP用户时，不区分 隐藏书架听书播放中与 其他场景，减少嵌套判断
            if (isVip()) {
                isConsume = true;
            }
            // 非VIP，无听书 无阅读
            else if (!isVoicePlaying() && !isReading()) {
                isConsume = true;
            }
            // 非VIP，有听书， 判断免广告总时长耗尽
            else if (isVoicePlaying() && noAdTimeAll <= 0) {
                isConsume = true;
            }
        }
        return isConsume;
    }

    /**
     * 账户更新通知阅读、听书界面
     *
     * @param type 免广告时长来源
     */
    private void sendNoAdTimeFromBroadcast(String type) {
        // Forwards the source string that came with the account-change action to the reading and
        // listening screens.
        LOG.APM_D(TAG, " --->>>> sendChangeTileBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_title");
        intent.putExtra("no_ad_time_from", type);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * @param noConsume true 先清空免广告时长
     * @param remaining 剩余时长
     */
    private void sendOnFinishBroadcast(boolean noConsume, long remaining) {
        // With noConsume true the stored totals are zeroed before listeners hear of the finish;
        // the VIP pause path passes false, so the totals survive and remaining carries the unspent
        // time.
        LOG.APM_D(TAG, " --->>>> sendOnFinishBroadcast   ");
        if (noConsume) resetNoAdTime();
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_finish");
        intent.putExtra("param_exempt_ad_read_time_tick_time", remaining);
        PluginRely.sendLocalBroadcast(intent);
    }

    // 发送倒计时剩余时长广播
    private void sendOnTickBroadcast(long remaining) {
        LOG.APM_D(TAG, " --->>>> sendOnTickBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_exempt_ad_read_time_on_tick");
        intent.putExtra("param_exempt_ad_read_time_tick_time", remaining);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 发送删除任务广告通知
     *
     * @param noAdTimeAll  全部免广时长
     * @param noAdTimePage 免插页广告时长
     */
    private void sendRemovePageAdBroadcast(final long noAdTimeAll, final long noAdTimePage) {
        LOG.APM_D(TAG, " --->>>> sendRemovePageAdBroadcast   ");
        Intent intent = new Intent();
        intent.setAction("action_remove_page_ad");
        intent.putExtra("param_no_ad_time_all", noAdTimeAll);
        intent.putExtra("param_no_ad_time_page", noAdTimePage);
        PluginRely.sendLocalBroadcast(intent);
    }

    /**
     * 启动倒计时
     * <p>
     * 需要暂停消耗或没有剩余时长时，暂停倒计时并返回false；
     * 否则取消已有倒计时，重新以剩余时长启动倒计时
     *
     * @param remaining 剩余时长
     */
    private boolean startExemptCountDown(final long remaining) {
        LOG.APM_D(TAG, " --->>>> 准备开始启动时长消耗倒计时.....");
        LOG.APM_D(TAG, " 当前的消耗规则：" + (consumeByRead ? " 阅读时长 " : " 自然时长 ") +
                " 用户行为：" + (isVoicePlaying() ? " 正在听书 " : " 没有听书 ") +
                (isReading() ? " 正在阅读 " : " 没有阅读 ") +
                " 用户属性： " + (isVip() ? " VIP " : " 非VIP ") +
                " 是否拥有免广告时长？" + (remaining != 0 ? " 拥有[ " + remaining + " ms ] " : " 无"));

        // Pausing also covers a remaining time at or below zero, so no CountDownTimer is built
        // with a non-positive length; pauseCountDown returns at once when no timer is running.
        boolean isNegativeOrZero = shouldConsumeNoAdTime() || remaining <= 0;
        if (isNegativeOrZero) {
            pauseCountDown(remaining);
            LOG.APM_D(TAG, consumeByRead ? " 不消耗免广告时长！！！" : " 免广告时长随着时间流逝 ");
            return false;
        }

        // Cancels the previous timer so only one countdown ticks; without this, a restart
        // triggered by the receiver would leave the old timer broadcasting and writing totals too.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Broadcasts the starting value before the timer is built, so listeners see the full
        // remaining time as soon as the countdown restarts.
        sendOnTickBroadcast(remaining);
        // Ticks every 500 ms. For example, 60000 ms left gives about 120 ticks before onFinish,
        // and each tick checks the pause rule again.
        countDownTimer = new CountDownTimer(remaining, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 是否需要暂停消耗免广告时长
                if (shouldConsumeNoAdTime()) {
                    // Pausing from inside a tick cancels this timer and stores the spent amount;
                    // for a VIP the finish broadcast is also sent with the unspent time, without
                    // clearing the totals.
                    pauseCountDown(millisUntilFinished);
                    if (isVip()) notifyFinished(false, millisUntilFinished);
                } else {
                    sendOnTickBroadcast(millisUntilFinished);
                    // Writing on every tick keeps the stored totals within one 500 ms interval of
                    // the timer.
                    updateRemainingTime(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Totals are zeroed here and, since noConsume is true, zeroed again inside
                // sendOnFinishBroadcast before a remaining time of zero is broadcast.
                resetNoAdTime();
                notifyFinished(true, 0);
            }
        };
        countDownTimer.start();
        return true;
    }

    /**
     * @param noConsume true 先清空免广告时长
     * @param remaining 剩余时长
     */
    private void notifyFinished(boolean noConsume, long remaining) {
        sendOnFinishBroadcast(noConsume, remaining);
    }

    public static ExemptAdTimeManager getInstance() {
        // Double-checked locking; the volatile field keeps another thread from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (ExemptAdTimeManager.class) {
                if (instance == null) {
                    instance = new ExemptAdTimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * true正在阅读，false其它状态
     *
     * @return
     */
    public boolean isReading() {
        return isReading;
    }

    public boolean isVip() {
        return PermissionManager.getInstance().isVip(false);
    }

    /**
     * The argument is the timer's remaining time, not an amount spent: spent = noAdTimeMix -
     * consumedTime, and that is subtracted from both baselines. Example: noAdTimeMix 60000, all
     * 90000, page 60000 and a tick value of 45000 give spent 15000, so 75000 and 45000 are stored.
     * Because the baselines are not changed here, each call subtracts from the values the receiver
     * last loaded.
     */
    public synchronized void updateRemainingTime(long consumedTime) {
        // 计算实际消耗的
        long remaining = noAdTimeMix - consumedTime;
        // 更新全局广告时长
        AdUtil.updateNoAdTime(consumeByRead, noAdTimeAll - remaining, noAdTimePage - remaining);
        LOG.APM_D(TAG, "当前倒计时剩余：" + consumedTime + "--> 免全部广告时长：" + (noAdTimeAll - remaining) + "--免插页广告时长：" + (noAdTimePage - remaining));
    }

    private BroadcastReceiver statusReceiver;

    public void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                final String action = intent.getAction();
                if ("action_voice_play_update_status".equals(action)) {
                    final int status = intent.getIntExtra("param_voice_play_status", -1);
                    final int playingBookId = intent.getIntExtra("param_play_book_id", -1);
                    // Only status value 3 counts as playing; any other value, including the
                    // default -1, clears the flag.
                    isVoicePlaying = 3 == status;
                    LOG.APM_D(TAG, " --->>>> 播放状态更新！！！ 播放状态 " + (isVoicePlaying ? "播放" : "未播放") + " 播放书籍ID " + playingBookId);
                }

                if ("action_read_update_status".equals(action)) {
                    int status = intent.getIntExtra("param_read_status", -1);
                    // The book id is read from the same extra name the voice action uses.
                    readBookId = intent.getIntExtra("param_play_book_id", -1);
                    // Status 1 means reading; any other value, including a missing extra, clears
                    // the flag.
                    isReading = status == 1;
                    // Defaults to true when the extra is missing, which matches the field's
                    // initial value.
                    readBookDestroy = intent.getBooleanExtra("param_read_book_destroy", true);
                    LOG.APM_D(TAG, " --->>>> 阅读状态更新！！！ 阅读状态 " + (isReading ? "阅读中" : "离开阅读") + " 阅读书籍ID " + readBookId);
                }

                // 账户状态更新
                if ("action_exempt_ad_time_change".equals(action)) {
                    LOG.APM_D(TAG, " --->>>> 账户状态更新！！！");
                    String from = intent.getStringExtra("no_ad_time_from");
                    sendNoAdTimeFromBroadcast(from);
                }

                // LOCAL设置新的免广告参数，取出去启动倒计时
                Bundle bundle = AdUtil.getNoAdTimeInfo();
                // Runs for every received action, not only account changes, so each status change
                // reloads the amounts and restarts the countdown under the current rule and flags;
                // a null bundle leaves the timer and fields as they were.
                if (bundle != null) {
                    // 免广告时长消耗规则
                    consumeByRead = bundle.getBoolean("param_exempt_ad_read_time_consume_by_read", false);
                    noAdTimeMix = bundle.getLong("param_no_ad_time_mix", 0);
                    // 免插页广告时长
                    noAdTimePage = bundle.getLong("param_no_ad_time_page", 0);
                    // 全部的免广告时长
                    noAdTimeAll = bundle.getLong("param_no_ad_time_all", 0);

                    // Restarts from AdUtil's stored figure rather than the running timer's own
                    // value; if the new state calls for a pause, the running timer is stopped
                    // instead.
                    startExemptCountDown(noAdTimeMix);

                    /*---------------- 账户状态更新通知页面关闭广告 ---------------*/
                    if ("action_exempt_ad_time_change".equals(action)) {
                        // Only account changes tell pages to drop ads, and this comes after the
                        // restart, so both use the freshly loaded totals.
                        sendRemovePageAdBroadcast(noAdTimeAll, noAdTimePage);
                    }
                }
            }
        };

        // The field keeps only the latest receiver, and that is the one unregisterStatusReceiver
        // removes.
        PluginRely.registerReceiverLocalBroadcast(statusReceiver, buildIntentFilter());
    }

    /**
     * 暂停倒计时，并记录剩余时长
     */
    public synchronized void pauseCountDown(long remaining) {
        // A call while paused returns before touching the totals, so it neither stores spent time
        // nor broadcasts.
        if (isPaused()) {
            LOG.APM_D(TAG, " 倒计时已是暂停状态无需暂停 ");
            return;
        }

        countDownTimer.cancel();
        countDownTimer = null;

        // Spent time is based on the value passed in; passing noAdTimeMix means nothing was spent,
        // so the totals are written back unchanged.
        updateRemainingTime(remaining);
        // A remaining time of zero still stores the totals but sends no tick broadcast.
        if (remaining != 0) {
            LOG.APM_D(TAG, " stopCountDownTime 暂停倒计时 剩余时长： " + remaining + " ms  折合： " + AdUtil.getTimeFormat(remaining));
            sendOnTickBroadcast(remaining);
        }
    }

    public void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            PluginRely.unregisterReceiverLocalBroadcast(statusReceiver);
        }
    }

    /**
     * Zeroes the cached amounts and stores zeros under the current consumption rule; a running
     * timer is not cancelled and keeps ticking until paused, restarted or finished.
     */
    public synchronized void resetNoAdTime() {
        noAdTimeMix = 0;
        noAdTimeAll = 0;
        noAdTimePage = 0;
        AdUtil.updateNoAdTime(consumeByRead, noAdTimeAll, noAdTimePage);
    }

    protected IntentFilter buildIntentFilter() {
        // Limits delivery to the three actions the receiver branches on.
        return ACTION.getIntentFilter("action_voice_play_update_status", "action_read_update_status", "action_exempt_ad_time_change");
    }

    /**
     * true书架阅读界面销毁或用户无阅读行为状态 false阅读界面未销毁
     *
     * @return
     */
    public boolean isReadBookDestroy() {
        return readBookDestroy;
    }

    public boolean isPaused() {
        return countDownTimer == null;
    }
}
