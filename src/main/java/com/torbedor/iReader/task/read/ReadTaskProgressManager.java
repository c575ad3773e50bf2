/*
 * Drives the reading-reward progress widget: a main-looper Handler ticks once per whole second,
 * and each tick recomputes progress through the current reward tier from a ReadDurationTimer, then
 * updates the layout's bar, coin tips, coefficient label and visibility. Nothing is drawn until
 * both the task (getTaskByOpenBookConfig) and the timer (setReadTaskReadDuration) are set. When a
 * tier's reading time is reached, the tick loop pauses: the tier is committed, uploaded after 200
 * ms, and its status re-fetched after 3 s, and the fetch callback's recomputation restarts the
 * ticks. release cancels all pending work and blocks any further recomputation or scheduling.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskCallback;
import com.torbedor.iReader.read.task.ReadTaskFloatConfig;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.NewUserGoldDialogConfig;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.ReadDurationTimer;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import goldstatus.GoldStatusFetcher;

public class ReadTaskProgressManager implements IReadTaskProgressManager {
    /**
     * Tick period in milliseconds; it is also the tolerance used when snapping a nearly finished
     * step to a full bar.
     */
    public static final int UPDATE_RESUME_DURATION = 1000;
    public static final int STYLE_TYPE_COMMON = 1;   //白天、日间模式
    public static final int STYLE_TYPE_NIGHT = 2;    //夜间模式
    public static final int STYLE_TYPE_CARTOON = 3;    //漫画模式
    public static final int STYLE_TYPE_LISTEN = 4;    //听书模式
    public static final int MSG_TIMING = 1944001;
    private static final String TAG = "ReadTaskProgressManager";
    private int mDayType;
    /**
     * Progress scale used throughout: 0 means empty and 10000 means full.
     */
    private int mMaxProgress = 10000;
    private String userABValue;
    private ReadGoldTask mReadGoldTask;
    private ConfigItem mConfigItem;
    /**
     * Ids of tiers already committed on completion, so later ticks do not repeat the commit,
     * upload and status fetch while the tier's status is still 0.
     */
    private HashMap<Integer, Boolean> hashMap = new HashMap<>();
    /**
     * True while a completion status fetch is pending; onProgressChange returns early until a
     * fetch callback or handleFail clears it.
     */
    private boolean isGettingStatus;
    /**
     * Set by release; once true, onProgressChange and startReadTask do nothing.
     */
    private boolean hasRelease;
    private ITaskProgressLayoutListener mReadTaskProgressLayout;
    private OnVisibilityChangedListener mVisibilityChangedListener = null;
    private GoldStatusFetcher mFetcher = new GoldStatusFetcher();

    public ReadTaskProgressManager(Context context) {
        init(context);
    }

    /**
     * Each MSG_TIMING runs one recomputation; the message being handled is no longer queued, so
     * onProgressChange's hasMessages check lets it schedule the next tick.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMING) {
                ReadTaskProgressManager.this.onProgressChange();
            }
        }
    };

    private void init(Context context) {
        userABValue = ABTestUtil.getAbValue("f_9F316DF037DE4944A3F8CDBD53A56562");
        mReadTaskProgressLayout = new ReadTaskProgressLayout2(context);
        mReadTaskProgressLayout.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChange() {
                ReadTaskProgressManager.this.onProgressChange();
            }
        });
        hasRelease = false;
        // At construction mReadDuration is still null, so the recomputation triggered here returns
        // at once and only the style is applied.
        setDefaultStyleType(STYLE_TYPE_COMMON);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        mVisibilityChangedListener = onVisibilityChangedListener;
    }

    /**
     * Loads the given task ids; when the gold count is reported back, the callback reloads the
     * reading task.
     */
    public void fetcherTask(int type, int... ints) {
        ReadTaskManager.getInstance().loadTasksByIds(readTaskListener, false, "", type, ints);
    }

    private ReadTaskCallback readTaskListener = new ReadTaskCallback() {

        @Override
        public void updateBookReadTotalTime(long length) {

        }

        @Override
        public void updateGoldNum(int i) {
            // The only callback that acts: it reloads the reading task and starts ticking if one
            // is found.
            getTaskByOpenBookConfig();
        }

        @Override
        public void updateRiskBookIds(Set<String> ids) {

        }

        @Override
        public void updateFloatConfig(ReadTaskFloatConfig config) {

        }

        @Override
        public void updateHalfWelfareUrl(String url) {

        }

        @Override
        public void showTaskPopup(ReadGoldTask readGoldTask) {

        }

        @Override
        public void updateNewUserGoldDialogConfig(NewUserGoldDialogConfig config) {

        }

        @Override
        public void showNewUserPopup(ConfigItem item) {

        }

        @Override
        public void updateTotalCoin(int i) {

        }
    };

    /**
     * Recomputes after restyling so the new style shows the current progress and tips.
     */
    private void setStyleType(int styleType) {
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setStyleType(styleType);
        }
        onProgressChange(false);
    }

    /**
     * The day style is remembered so updateTheme can return to it when night mode is off.
     */
    public void setDefaultStyleType(int styleType) {
        this.mDayType = styleType;
        setStyleType(styleType);
    }

    public void jumpGoldH5(Activity activity) {
        //推送任务数据
        GoldHelper.getInstance().pushTask(null);
        //拉取金币任务配置并保存
        GoldHelper.getInstance().pullCfgAndSave();
        //上报任务
        TaskMgr.getInstance().uploadTasks();

        // Task data is pushed, config pulled and tasks uploaded before the welfare page opens; the
        // URL gets extra query parameters appended with '&'.
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");
        String param = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1&" + MainTabConfig.getWelfareParam();
        PluginLauncher.launchPage(true, activity, param, bundle, 12296, true);
    }

    public void onProgressChange() {
        onProgressChange(false);
    }

    public void getGoldStatus() {
        getGoldStatus(false);
    }


    /**
     * Needs mReadGoldTask; without it handleFail resets state. Otherwise the task's configs are
     * replaced by the fetched list and progress is recomputed. Both callbacks clear
     * isGettingStatus first, because onProgressChange returns early while it is set and the tick
     * loop would not restart.
     */
    public void getGoldStatus(final boolean doAnimal) {
        log("获取任务状态");
        if (mReadGoldTask == null) {
            handleFail(-6, "任务为空");
            return;
        }
        mFetcher.fetch(mReadGoldTask.getInCrId(), new GoldStatusFetcher.GoldStatusCallback() {
            @Override
            public void onFail(int code, String msg) {
                log("handleFail code: " + code + ",msg: " + msg);
                isGettingStatus = false;
                onProgressChange();
            }

            @Override
            public void onSuccess(List<ConfigItem> resultData) {
                mReadGoldTask.setConfigs(resultData);
                isGettingStatus = false;
                onProgressChange(doAnimal);
            }
        });
    }


    /**
     * Runs on the UI thread: clears the pending flag and the tips text, then recomputes.
     */
    private void handleFail(int code, String msg) {
        log("handleFail code: " + code + ",msg: " + msg);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isGettingStatus = false;
                mReadTaskProgressLayout.setTipsText("");
                onProgressChange();
            }
        });
    }

    /**
     * Step length in seconds for the current tier, 30 when no tier has been selected yet.
     */
    private int getStepTime() {

        if (mConfigItem != null) {
            return mConfigItem.getStepTime();
        }
        return 30;
    }

    /**
     * Converts a tier's time from seconds to milliseconds so it can be compared with timer values,
     * e.g. 300 becomes 300000; a null tier counts as 0.
     */
    private long getTaskTime(ConfigItem item) {
        if (item == null) {
            return 0;
        }
        return item.getTime() * 1000L;
    }

    private void onProgressChange(boolean doAnimal) {
        // Nothing can be computed before a timer is attached.
        ReadDurationTimer readDuration = this.mReadDuration;
        if (readDuration == null) {
            return;
        }
        // With no task the widget is hidden and no tick is rescheduled.
        if (mReadGoldTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "时长变化，此时没有阅读任务，隐藏右上角view");
            }
            setTaskLayoutVisibility(View.GONE);
            return;
        }

        if (isGettingStatus) {
            return;
        }
        if (mReadTaskProgressLayout == null) {
            return;
        }

        if (hasRelease) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "执行了release，不需要计算进度变化");
            }
            return;
        }

        int progress = 0;
        // Reading time in milliseconds since the timer's base; isCompleted uses the same
        // difference.
        long readTime = readDuration.getTotalTime() - this.mReadDuration.getBaseTime();

        List<ConfigItem> list = mReadGoldTask.getConfigs();
        // Returns without rescheduling, so ticks stop until something calls startReadTask again.
        if (Util.isEmpty(list)) {
            return;
        }
        //当前档位已完成
        if (mConfigItem != null && Boolean.TRUE != hashMap.get(mConfigItem.getId())
            && mConfigItem.getStatus() == 0 && isCompleted(mConfigItem)) {
            //请求任务状态
            if (PluginRely.isDebuggable()) {
                log("当前任务完成，请求任务状态 " + readTime);
            }
            // Completion branch for the selected tier. The flag is set first so that ticks during
            // the delays return early, and the id is recorded so the branch runs once per tier.
            isGettingStatus = true;
            hashMap.put(mConfigItem.getId(), Boolean.TRUE);
            mReadDuration.commitCompletedTask();
            Runnable uploadTasksRunnable = new Runnable() {
                @Override
                public void run() {
                    //上报任务
                    MineRely.uploadTasks();
                }
            };
            // The upload runs after 200 ms and the status request after 3000 ms, so the request is
            // made after the upload has started.
            mHandler.postDelayed(uploadTasksRunnable, 200L);
            //延迟后再请求任务状态
            Runnable getStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    getGoldStatus(true);
                }
            };
            mHandler.postDelayed(getStatusRunnable, 3000L);
            // Returns before startReadTask, so ticking stays stopped until the status callback
            // recomputes.
            setProgress(mMaxProgress);
            return;
        }

        //已完成档位的累计金币
        int coin = 0;
        //可领取的金币
        int canGainCoin = 0;
        //当前任务原始金币数
        int originalCoin = 0;
        //当前任务乘以额外系数后的金币数
        int currentCoin = 0;
        // Reward multiplier for the current tier; it stays 1 unless extra rewards are configured.
        float additional = 1.0f;
        //上一个完成档位的时长
        long lastConfigTime = 0L;

        ConfigItem unFinishedConfigItem = null;
        ConfigItem canGainConfigItem = null;
        ConfigItem cannotGainConfigItem = null;

        // Tiers with a no-ad time or coin2Cash of 1 are skipped. Completed tiers add coin times
        // receive multiple to coin, and lastConfigTime ends as the time of the last completed tier
        // in list order. Status 2 tiers add to canGainCoin. The first incomplete tier becomes
        // mConfigItem, e.g. coin 100 with coefficient 1.5 and multiple 1 gives additional 1.5 and
        // currentCoin 150.
        for (int i = 0; i < list.size(); i++) {
            ConfigItem item = list.get(i);
            if (item.getNoAdTime() > 0) {
                continue;
            }
            if (item.getCoin2Cash() == 1) {
                continue;
            }
            if (isCompleted(item)) {
                coin += item.getCoin() * item.getReceiveMultiple();
                lastConfigTime = getTaskTime(item);
            }
            if (item.getStatus() == 2) {
                canGainCoin += item.getCoin() * item.getReceiveMultiple();
            }

            if (unFinishedConfigItem == null && !isCompleted(item)) {
                mConfigItem = item;
                originalCoin = item.getCoin();
                if (isConfigAdditionalRewards()) {
                    additional = Math.max(getAdditionalRewardsCoefficient(), item.getReceiveMultiple());
                }
                currentCoin = (int) (item.getCoin() * additional);
                unFinishedConfigItem = item;
            }
            if (canGainConfigItem == null && item.getStatus() == 2) {
                canGainConfigItem = item;
            }
            if (cannotGainConfigItem == null && item.getStatus() == 0) {
                cannotGainConfigItem = item;
            }
        }

        // Hides the widget when every tier was skipped or none is unfinished, claimable or at
        // status 0.
        if (unFinishedConfigItem == null && cannotGainConfigItem == null && canGainConfigItem == null) {
            setTaskLayoutVisibility(View.GONE);
            return;
        }
        // Stays 0 when no unfinished tier exists, which sends the computation to the
        // no-remaining-time branch below.
        long lastTaskTime = getTaskTime(unFinishedConfigItem);

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在做的档位任务时长：" + lastTaskTime + "--上一个完成档位时长：" + lastConfigTime);
        }
        // Example: tiers of 300 s and 600 s with the first done give lastConfigTime 300000 and
        // lastTaskTime 600000, so this tier needs 300000 ms; with readTime 420000, currentReadTime
        // is 120000.
        long currentKeyTaskTime = lastTaskTime - lastConfigTime;
        long currentReadTime = readTime - lastConfigTime;

        StringBuilder tipsStringBuilder = new StringBuilder();
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在执行任务所需时长: " + currentKeyTaskTime + "--当前在执行任务真正产生的阅读时长:" + currentReadTime);
        }

        // Positive only when the unfinished tier ends after the last completed one.
        if (currentKeyTaskTime > 0) {
            mReadTaskProgressLayout.showRightArrowDrawable(true);
            if (currentReadTime >= 0) {
                long stepTime = getStepTime() * 1000L;

                //可拆分的二级任务个数（当前任务所需时长除以拆分时长）
                int delayCountLimit = 1;
                if (stepTime > 0) {
                    // Number of whole steps in the tier, e.g. 300000 / 30000 = 10; with a step
                    // time of 0 it stays 1.
                    delayCountLimit = (int) (currentKeyTaskTime / stepTime);
                }
                //当前阅读时长已产生的二级任务个数
                int scale1;
                // Split mode: scale1 counts finished steps and coin gains an equal share per step,
                // using integer division first (150 / 10 * 4 = 60). The bar then shows progress
                // inside the current step: 125000 ms with 30000 ms steps gives mod 5000 and
                // progress 1666.
                if (delayCountLimit > 1) {
                    /*=========实验组：根据用户阅读时长产生对应的二级任务，并且计算进度=============*/
                    long mod = currentReadTime % stepTime;
                    scale1 = (int) (currentReadTime / stepTime);

                    if (currentCoin > 0) {
                        coin += currentCoin / delayCountLimit * scale1;
                    }

                    // A step within one tick of ending shows a full bar, so its last tick before
                    // completion does not stop just short.
                    if (mod + UPDATE_RESUME_DURATION >= stepTime) {
                        progress = mMaxProgress;
                    } else {
                        progress = Math.min((int) (mMaxProgress * mod / stepTime), mMaxProgress);
                    }
                } else {
                    // Unsplit: progress is spread over the whole tier and capped, e.g. 120000 /
                    // 300000 gives 4000.
                    int scale = (int) (Math.min(mMaxProgress * currentReadTime / currentKeyTaskTime, mMaxProgress));
                    progress = scale;
                    scale1 = 0;
                }

                // This is the only call and it passes true for autoSplitTask, so only the
                // split-mode tip rules apply.
                setLayoutTipsStr(readTime, unFinishedConfigItem, canGainCoin, coin, currentCoin, lastConfigTime,
                        currentReadTime, tipsStringBuilder, true, stepTime, delayCountLimit);

                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组：配置的拆分时长是-->" + stepTime + "---当前任务可以拆分为二级任务数量：" + delayCountLimit + "---进度：" + progress + "---\n 执行的是第 "
                            + (scale1 + 1) + " 个二级任务--累计奖励：" + coin + "--当前二级任务中已经领取的奖励：" + (delayCountLimit != 0 ? currentCoin / delayCountLimit * scale1 : currentCoin) + "--可领取奖励：" + canGainCoin);
                }
            } else {

                // Read time is below the last completed tier's time, which can happen when tiers
                // count as done by status rather than time; the bar is shown full with the default
                // hint.
                progress = mMaxProgress;
                tipsStringBuilder.append(getDefaultHint());
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组: 当前本地时长小于已完成的任务时长：" + readTime + "--上一个完成的任务时长：" + lastConfigTime);
                }
            }
        } else {

            // No remaining time in the current tier: full bar, with the claimable total when there
            // is one, otherwise currentCoin, which is 0 when no unfinished tier was found.
            progress = mMaxProgress;
            if (PluginRely.isDebuggable()) {
                log("当前在执行任务所需时长为 " + currentKeyTaskTime + "\n" + mReadGoldTask.toString());
            }
            mReadTaskProgressLayout.showRightArrowDrawable(true);
            if (canGainCoin > 0) {
                tipsStringBuilder.append("领");
                tipsStringBuilder.append(canGainCoin);
                tipsStringBuilder.append("币");
            } else {
                tipsStringBuilder.append(currentCoin);
                tipsStringBuilder.append("币");
            }
        }
        // Only the lower bound is applied here; setProgress caps the upper one.
        progress = Math.max(progress, 0);

        if (PluginRely.isDebuggable()) {
            log("当前进度 onProgressChange 任务开始时长:" + lastConfigTime + " ,当前阅读时长: " + readTime + " ,当前任务时长: " + lastTaskTime + " ,当前任务原始金币数: " + originalCoin + " ,当前任务x额外系数金币数: " + currentCoin + " ,当前任务额外系数: " + additional + " ,进度: " + progress + " ,时长拆分间隔: " + getStepTime() + " 秒 ,可以领取: " + canGainCoin);
        }

        setProgress(progress);

        boolean useExtCoefficient = isShowExtTips();
        mReadTaskProgressLayout.showExtCoefficient(useExtCoefficient);

        String extTips;
        if (useExtCoefficient) {
            // For example, a coefficient of 2.0 shows as 限时×2倍 and 1.5 as 限时×1.5倍.
            extTips = "限时×" + getDisplayValue(getAdditionalRewardsCoefficient()) + "倍";
        } else {
            extTips = "限时";
        }
        mReadTaskProgressLayout.setCoefficientText(extTips);

        mReadTaskProgressLayout.setTipsText(tipsStringBuilder.toString(), coin);

        // Ticking stops once no tier is unfinished; otherwise a tick is scheduled if none is
        // pending, which keeps the per-second loop running.
        if (unFinishedConfigItem == null) {
            mHandler.removeMessages(MSG_TIMING);
        } else if (!mHandler.hasMessages(MSG_TIMING)) {
            startReadTask();
        }
        setTaskLayoutVisibility(View.VISIBLE);

    }

    /**
     * Drops the decimal part only for whole values: 2.0 gives "2", 1.5 gives "1.5".
     */
    private String getDisplayValue(float value) {
        int scale2 = (int) value;
        if (value == scale2) {
            return String.valueOf(scale2);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Any non-zero status counts as done. A status 0 tier is done once the elapsed read time
     * reaches its time, e.g. 300000 ms elapsed completes a 300 s tier. Needs mReadDuration to be
     * non-null; its only callers are in onProgressChange after that check.
     */
    private boolean isCompleted(ConfigItem item) {
        int status = item.getStatus();
        if (status != 0) {
            return true;
        }
        return getTaskTime(item) <= mReadDuration.getTotalTime() - mReadDuration.getBaseTime();
    }

    /**
     * Split mode shows the default hint until readTime reaches one step, then the claimable total
     * if no tier is unfinished, otherwise the accumulated coin.
     */
    private void setLayoutTipsStr(long readTime, ConfigItem unFinishedConfigItem, int canGainCoin, int coin, int currentCoin, long lastConfigTime, long currentReadTime, StringBuilder tipsStringBuilder, boolean autoSplitTask, long stepTime, int delayCountLimit) {
        if (autoSplitTask) {
            //有拆分任务（实验组）
            if (readTime < stepTime) {
                tipsStringBuilder.append(getDefaultHint());

            } else {
                if (canGainCoin > 0 && unFinishedConfigItem == null) {
                    tipsStringBuilder.append("领");
                    tipsStringBuilder.append(canGainCoin);
                    tipsStringBuilder.append("币");

                } else {
                    tipsStringBuilder.append(coin);
                    tipsStringBuilder.append("币");
                }

            }

        } else {
            //无拆分任务（普通组）
            if (readTime < stepTime) {
                // Unsplit mode: before one step has passed, a tier that cannot be split shows its
                // coin value and a splittable one shows the default hint.
                if (delayCountLimit <= 1) {
                    //当前任务不可以拆分二级任务，直接显示产生的金币
                    tipsStringBuilder.append(currentCoin);
                    tipsStringBuilder.append("币");

                } else {
                    tipsStringBuilder.append(getDefaultHint());

                }
            } else {
                if (canGainCoin > 0) {
                    if (unFinishedConfigItem == null) {
                        tipsStringBuilder.append("领");
                        tipsStringBuilder.append(canGainCoin);
                        tipsStringBuilder.append("币");

                    } else {
                        // Shortly after a tier was completed, while reading into the next tier is
                        // still within its first step, the claimable total is shown instead of the
                        // accumulated coin.
                        if (lastConfigTime > 0 && (currentReadTime < stepTime)) {
                            tipsStringBuilder.append("领");
                            tipsStringBuilder.append(canGainCoin);
                            tipsStringBuilder.append("币");

                        } else {
                            tipsStringBuilder.append(coin);
                            tipsStringBuilder.append("币");
                        }
                    }

                } else {
                    tipsStringBuilder.append(coin);
                    tipsStringBuilder.append("币");

                }
            }
        }


    }

    /**
     * Decided by ZeroPointRewardsManager from the task's before-dawn value; false when there is no
     * task.
     */
    private boolean isConfigAdditionalRewards() {
        if (mReadGoldTask == null) {
            return false;
        }
        return ZeroPointRewardsManager.Companion.isConfigAdditionalRewards(mReadGoldTask.getBeforeDawn());
    }

    /**
     * Multiplier for extra rewards, 1 when no task is loaded.
     */
    public float getAdditionalRewardsCoefficient() {
        if (mReadGoldTask == null) {
            return 1f;
        }
        return ZeroPointRewardsManager.Companion.getAdditionalRewardsCoefficient(mReadGoldTask.getBeforeDawn());
    }

    public boolean isShowExtTips() {
        // The extra label and the 奖励 hint appear only when extra rewards are configured and
        // actually raise the reward.
        return isConfigAdditionalRewards() && getAdditionalRewardsCoefficient() > 1.0f;
    }

    private String getDefaultHint() {
        return isShowExtTips() ? "奖励" : "赚金币";
    }

    /**
     * Replaces the current task and starts ticking when one is found; when it is null, any pending
     * tick hides the widget.
     */
    public void getTaskByOpenBookConfig() {
        mReadGoldTask = PluginRely.getTaskByOpenBookConfig("reading_task");
        if (mReadGoldTask != null) {
            startReadTask();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (mReadTaskProgressLayout != null && mReadTaskProgressLayout.getView() != null) {
            mReadTaskProgressLayout.getView().setOnClickListener(onClickListener);
        }
    }

    public View getReadTaskProgressLayout() {
        if (mReadTaskProgressLayout != null) {
            return mReadTaskProgressLayout.getView();
        }
        return null;
    }

    /**
     * Caps values above the maximum; negative values are clamped by onProgressChange before they
     * reach here.
     */
    public void setProgress(int progress) {
        progress = progress > mMaxProgress ? mMaxProgress : progress;

        if (PluginRely.isDebuggable()) {
            log("当前进度 setProgress： " + progress);
        }
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setProgress(progress);
        }
    }

    /**
     * The listener is notified only when a view exists, and on every call even if visibility is
     * unchanged.
     */
    private void setTaskLayoutVisibility(int visibility) {
        if (mReadTaskProgressLayout != null && mReadTaskProgressLayout.getView() != null) {
            mReadTaskProgressLayout.getView().setVisibility(visibility);

            if (null != mVisibilityChangedListener) {
                mVisibilityChangedListener.onVisibilityChanged(visibility);
            }
        }
    }

    private void log(String msg) {
        LOG.I(TAG, msg);
    }

    /**
     * Null until setReadTaskReadDuration; until then no progress is computed.
     */
    private ReadDurationTimer mReadDuration;

    @Override
    public void setReadTaskReadDuration(ReadDurationTimer readDuration) {
        // Attaching a timer starts ticking unless a tick is already queued.
        mReadDuration = readDuration;
        if (!mHandler.hasMessages(MSG_TIMING)) {
            startReadTask();
        }

    }

    @Override
    public void startReadTask() {
        if (mHandler == null) {
            return;
        }
        if (!hasRelease) {
            // Any queued tick is removed first so only one is ever pending. The next tick is
            // aligned to a whole second of uptime, e.g. 12345 ms gives a remainder of 345 and a
            // tick at 13000.
            mHandler.removeMessages(MSG_TIMING);
            //对齐到下一个整秒
            long curMillis = SystemClock.uptimeMillis();
            long morethanSeconds = curMillis % UPDATE_RESUME_DURATION;
            long nextTime = curMillis + (UPDATE_RESUME_DURATION - morethanSeconds);
            mHandler.sendEmptyMessageAtTime(MSG_TIMING, nextTime);
        }
    }

    @Override
    public void pauseReadTask() {
        if (mHandler == null) {
            return;
        }
        // Only the tick is removed; delayed upload or status runnables still run.
        mHandler.removeMessages(MSG_TIMING);
    }

    public void release() {
        // Removes ticks and the delayed upload and status runnables; a status callback arriving
        // later still returns early because hasRelease is set.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        hasRelease = true;
        ReadTaskProgressNotifier.getInstance().removeReadTaskProgressNotifier(this);
    }

    public void updateTheme(String theme) {
        // Applied only on the main thread; calls from other threads are ignored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setStyleType(PluginRely.getEnableNight() ? STYLE_TYPE_NIGHT : mDayType);
        }
    }

    /**
     * The red point is shown when any tier of the loaded task has status 2.
     */
    public void updateReadTaskPoint() {
        boolean showRedPoint = false;
        if (mReadGoldTask != null) {
            List<ConfigItem> configs = mReadGoldTask.getConfigs();
            if (configs != null) {
                for (ConfigItem configItem : configs) {
                    if (configItem.getStatus() == 2) {
                        showRedPoint = true;
                        break;
                    }
                }
            }
        }
        MainTabConfig.setRedPoint(showRedPoint);
    }

    /**
     * Receives each visibility change applied to the widget's view.
     */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
