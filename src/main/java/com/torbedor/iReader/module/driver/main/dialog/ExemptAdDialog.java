/*
 * Base for reward dialogs that let the reader earn ad-free reading time through an ad wall or a
 * rewarded video, or jump to a paid privilege order. show stores the callback, lets the subclass
 * bind the bundle, then asks AdUtil whether the ad wall applies. The answer is handled on the UI
 * thread and sets hasAdWallReward, adWallBundle and the button text. onClick later reads those two
 * fields to choose between opening the ad wall and playing a video. Results come back through the
 * onVideoRewarded and onAdWallReward hooks, which do nothing here, while subclasses supply the
 * views, view matching, texts and click tracking.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public abstract class ExemptAdDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Bundle key for the remaining ad-free time in milliseconds, read by subclasses in bindData.
     */
    public static final String DIALOG_REMAIN_EXEMPT_AD_TIME_KEY = "dialog_remain_exempt_ad_time_key";

    protected boolean hasAdWallReward;   //是否命中广告墙奖励
    /**
     * Reply bundle from the ad-wall check, extended with reward values and handed to
     * MineRely.startAdWall; it is set only when the wall is shown.
     */
    protected Bundle adWallBundle;
    /**
     * Expected to hold a whole number: checkAdWall parses it with Integer.parseInt and also puts
     * it into the fallback button text.
     */
    protected String rewardAmountText; // 按钮奖励值,单位：分钟
    protected String dialogType;
    protected long remainExemptAdTime;
    /**
     * Copied into the ad-wall bundle under param_extral_no_ad_reward_type; it stays 0 unless a
     * subclass sets it.
     */
    protected int extraNoAdRewardType;  //额外免广告奖励类型

    /**
     * 广告墙入口
     */
    private void checkAdWall() {
        // The reply may arrive off the main thread, so every field and view update is posted to
        // the UI thread.
        AdUtil.judgeShowAdWall("VIDEOScPageTextLink_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle replyBundle, Object... objects) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply counts as no ad wall.
                        boolean isShow = false;
                        if (replyBundle != null) {
                            isShow = replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        String rewardType = "";
                        String style;
                        //展示广告墙奖励、只需要修改展示文字
                        if (isShow) {
                            adWallBundle = replyBundle;
                            //会根据传入的值 广告墙值刷新
                            try {
                                // Example: rewardAmountText "30" is stored as 30.0 for the single
                                // max reward. Empty or non-numeric text throws, which leaves both
                                // extra values out of the bundle while the wall is still used.
                                final float singleMaxRewardAdAmount = Integer.parseInt(rewardAmountText);
                                adWallBundle.putFloat("param_ad_wall_single_show_max_reward", singleMaxRewardAdAmount);
                                adWallBundle.putInt("param_extral_no_ad_reward_type", extraNoAdRewardType);
                            } catch (Exception e) {

                            }

                            hasAdWallReward = true;
                            // A rule code of "0" is reported below as a time reward; any other
                            // value is reported as an ad-amount reward.
                            rewardType = replyBundle.getString("param_ad_wall_gain_reward_rules", "");
                            String adWallRewardText = AdUtil.getAdWallText("VIDEOADFREE_GGQ", replyBundle);
                            setAdWallText(adWallRewardText);
                            style = adWallRewardText;
                        } else {
                            hasAdWallReward = false;
                            // Without the wall the button offers the video reward, e.g. "看视频加30分钟"
                            // for "30".
                            style = "看视频加" + rewardAmountText + "分钟";
                        }
                        // One entrance event is sent per check: the ad-wall entrance with its
                        // reward type, or the video entrance with the subclass's entrance name and
                        // the minute amount.
                        EventBuild eventBuild = EventBuild.createEventBuild();
                        if (hasAdWallReward) {
                            eventBuild.set_entrance("VIDEOADFREE_GGQ");
                            eventBuild.set_reward_type("0".equals(rewardType) ? "time" : "adamount");
                            ADEvent.adEvent2AdWallEntrance(eventBuild);
                        } else {
                            eventBuild.set_entrance(getAdEntrance());
                            eventBuild.set_reward_amount(rewardAmountText);
                            ADEvent.adEvent2VideoEntrance(eventBuild);
                        }
                        setAdWallText(style);
                    }
                });
            }
        });
    }

    abstract View createContentView();

    abstract boolean isCloseView(View view);

    abstract boolean isRewardView(View view);

    abstract boolean isContinueView(View view);

    abstract void setAdWallText(String text);

    abstract void updateTimeText(long remainExemptAdTime, String formatTimeStr);

    abstract String getRewardButtonText();

    abstract String getContinueButtonText();

    protected abstract String getVideoPosition();

    // 视频入口事件使用
    protected  String getAdEntrance(){
        return "VIDEOADFREE";
    }

    abstract void trackClick(View v, String content);

    abstract void bindData(Bundle bundle);

    @Override
    public final View getContentView() {
        return createContentView();
    }

    @Override
    public void show(Bundle bundle, Callback callback) {
        this.callback = callback;
        // Without a bundle nothing is bound and no ad-wall check runs, so the reward fields keep
        // whatever they held before.
        if (bundle != null) {
            bindData(bundle);
            checkAdWall();
        }
    }

    @Override
    public void onShow() {
        // Records when an exempt-ad type dialog is first shown; the 0 check keeps later shows from
        // overwriting that time.
        if (isExemptAdType() && SPHelperTemp.getInstance().getLong("sp_key_give_exempt_ad_first_show_dialog_time", 0) == 0) {
            SPHelperTemp.getInstance().setLong("sp_key_give_exempt_ad_first_show_dialog_time", PluginRely.getServerTimeOrPhoneTime());
        }
    }

    private boolean isExemptAdType() {
        return TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD")
                || TextUtils.equals(dialogType, "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH");
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored before any callback, counting or tracking.
        if (PluginRely.inQuickClick()) {
            return;
        }
        String buttonText = "";
        if (isCloseView(v)) {
            buttonText = "关闭";
            if (callback != null) {
                Bundle bundle = new Bundle();
                // Tells the caller that the dialog was closed, with ID 0.
                bundle.putInt("ID_KEY", 0);
                callback.onReply(bundle);
            }
        } else if (isRewardView(v)) {
            if (isExemptAdType()) {
                // Counts reward-button taps through SPHelperTemp, but only for the two exempt-ad
                // dialog types.
                int clickCount = SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0);
                SPHelperTemp.getInstance().setInt("sp_key_give_exempt_ad_dialog_click_count", ++clickCount);
            }

            buttonText = getRewardButtonText();
            // If the wall was chosen but its bundle is missing, the tap does nothing beyond
            // tracking.
            if (hasAdWallReward) {
                if (adWallBundle != null) {
                    MineRely.startAdWall("VIDEOADFREE_GGQ", adWallBundle, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle != null) {
                                // Only the reward-count command is handled, and any non-zero count
                                // is treated as success.
                                if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equalsIgnoreCase(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                                    int rewardAmount = bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count");
                                    LOG.APM_D("[EXEMPT_AD_TIME]", "广告墙奖励类型：" + bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_reward_type", "") + " [2:Coin,3:FreeAd]" + ",rewardAmount " + rewardAmount);
                                    onAdWallReward(rewardAmount != 0);
                                }
                            }
                        }
                    });
                }
            } else {
                playRewardVideo();
            }
        } else if (isContinueView(v)) {
            buttonText = getContinueButtonText();
            openPrivilegeOrder("vip_adfree_window");
        }
        // Tracking runs for every tap that passes the quick-click guard, with empty text when no
        // view matched.
        trackClick(v, buttonText);
        // Reward taps keep the dialog open; only the close and continue views dismiss it.
        if (isCloseView(v) || isContinueView(v)) {
            dismiss();
        }
    }

    /**
     * 播放激励视频广告，并根据播放结果进行奖励操作
     */
    private void playRewardVideo() {
        VideoAdConfig.showRewardVideo("VIDEOFREE",
                "VIDEO_READ_PAGE", getVideoPosition(),
                100, new Callback() {

                    // Kept across replies: the result message comes first and the later dismiss
                    // command reuses it. A dismiss with no prior result therefore reports false.
                    private boolean rewardResult;

                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        if (VideoAdConfig.isRewardResult(bundle)) {
                            rewardResult = bundle.getBoolean("reward_video_result");
                            onVideoRewarded(rewardResult);
                        } else if (VideoAdConfig.isCommand(bundle, "param_video_callback_dismiss")) {
                            onAdWallReward(rewardResult);
                        }
                    }
                });
    }

    /**
     * 视频奖励类广告处理
     *
     * @param rewardSuccess 是否看完
     */
    public void onVideoRewarded(boolean rewardSuccess) {

    }

    /**
     * 广告墙奖励或视频关闭后的奖励处理
     *
     * @param rewardSuccess 是否奖励成功
     */
    public void onAdWallReward(boolean rewardSuccess) {

    }

    /**
     * Opens the privilege order page with the close-fee video dialog turned off; an empty source
     * detail is left out of the bundle.
     */
    public void openPrivilegeOrder(String eventSourceDetail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_close_fee_is_show_video_dialog", false);
        if (!TextUtils.isEmpty(eventSourceDetail)){
            bundle.putString("event_source_detail", eventSourceDetail);
        }
        PluginRely.jumpToPrivilegeOrder(0, false, bundle);
    }

    public void refreshNoAdTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing tick value is treated as 0 ms.
        long noAdTime = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        String formatTimeStr = AdUtil.getTimeFormatNoZero(noAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "更新倒计时：" + formatTimeStr + " noAdTime " + noAdTime + " ms");
        updateTimeText(noAdTime, formatTimeStr);
    }

}
