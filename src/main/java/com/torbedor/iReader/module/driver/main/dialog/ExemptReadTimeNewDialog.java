/*
 * Centered reading-page dialog that shows the remaining ad-free time and a single reward button.
 * There is no continue path, so only the close view dismisses it. It reads the remaining time from
 * AdUtil rather than from the bundle, and hands the bundle to the view for the reward info. It
 * tracks pop and click events and counts successful videos in continuousWatchCount, which is reset
 * on close or set by the caller. It asks AdUtil to send a no-pop-tip message when a reward
 * succeeds. hasClosed links trackClick and onClose so that a close after a tracked tap is not
 * tracked twice.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 【免广告时长弹窗】
 */
public class ExemptReadTimeNewDialog extends ExemptAdDialog {
    private ExemptReadTimeContentViewNew contentView;
    /**
     * Set once a button tap has been tracked and cleared on show; onClose sends its own close
     * event only while it is false.
     */
    private boolean hasClosed;

    /**
     * The first reward tap is tracked as 免广告 and every later one as 续时长; nothing in this class
     * sets it back to true.
     */
    private boolean isFirstTime = true;
    private int continuousWatchCount = 0;//连续观看次数

    @Override
    public int getThemeStyle() {
        return com.vellelor.iReaderFree.R.style.animation_default_dialog_center;
    }

    @Override
    protected Drawable getBackground() {
        return null;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void setAdWallText(String adWallRewardText) {
      // do nothing
    }

    @Override
    protected String getAdEntrance(){
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    protected String getVideoPosition(){
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    void updateTimeText(long remainExemptAdTime, String formatTimeStr) {
        // Reformats the raw time with getTimeFormat and ignores the formatted string passed in.
        if (contentView != null) {
            contentView.setTimeText(AdUtil.getTimeFormat(remainExemptAdTime));
        }
    }

    @Override
    String getContinueButtonText() {
        // Both texts are null because trackClick here builds its own labels.
        return null;
    }

    @Override
    String getRewardButtonText() {
        return null;
    }

    public void trackClickWindow(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读器");
            jsonObject.put("position", "提示到账时长弹窗");
            jsonObject.put("from_page", "阅读器");
            jsonObject.put("from_page_type", "read");
            jsonObject.put("window_name", "提示到账时长弹窗");
            jsonObject.put("content", content);
            MineRely.sensorsTrackNoReplace("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    public int getContinuousWatchCount() {
        return continuousWatchCount;
    }

    public void trackPopWindow(String windowName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读器");
            jsonObject.put("position", windowName);
            jsonObject.put("from_page", "阅读器");
            jsonObject.put("from_page_type", "read");
            jsonObject.put("window_name", windowName);
            MineRely.sensorsTrackNoReplace("pop_window", jsonObject);
        } catch (Exception e) {
        }
    }

    public void setContinuousWatchCount(int count) {
        LOG.APM_D("[EXEMPT_AD_TIME]", "外界设置，已连续观看次数：" + count);
        continuousWatchCount = count;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    public void onClose() {
        // 弹窗关闭时重置连续观看次数
        continuousWatchCount = 0;
        // 点击按钮时已打点，防止重复打点添加标志位
        if (!hasClosed) {
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        trackPopWindow("提示到账时长弹窗");
        // 重置标志位
        hasClosed = false;
    }

    @Override
    void bindData(Bundle bundle) {
        if (contentView == null) {
            return;
        }
        // The remaining time comes from the shared no-ad info; if that is null, the field keeps
        // its previous value.
        Bundle noAdTime = AdUtil.getNoAdTimeInfo();
        rewardAmountText = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        // Defaults to 0; the base class later copies it into the ad-wall bundle.
        extraNoAdRewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
        if (noAdTime != null) {
            remainExemptAdTime = noAdTime.getLong("param_no_ad_time_mix", 0);
        }

        contentView.rewardButton.setOnClickListener(this);
        contentView.closeView.setOnClickListener(this);
        // Uses getTimeFormat, the same formatter as updateTimeText, so the initial and refreshed
        // texts match.
        String formatTimeStr = AdUtil.getTimeFormat(remainExemptAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "初始化弹窗的倒计时值为：" + formatTimeStr
                + " 剩余免广告时长: " + remainExemptAdTime + " 毫秒 ");
        contentView.setTimeText(formatTimeStr);
        contentView.setRewardInfo(bundle);
    }

    @Override
    void trackClick(View v, String content) {
        String from = "";
        // A tap on neither view is tracked with an empty content string.
        if (isCloseView(v)) {
            // 关闭
            from = "关闭";
        } else if (isRewardView(v)) {
            if (isFirstTime) {
                //免广告
                from = "免广告";
                isFirstTime = false;
            } else {
                //续时长
                from = "续时长";
            }
        }
        trackClickWindow(from);
        // Set for every tracked tap, reward taps included, so an onClose before the next show
        // sends no close event.
        hasClosed = true;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps once dismiss has cleared the view.
        if (contentView == null) {
            return;
        }
        super.onClick(v);
    }

    @Override
    public View createContentView() {
        if (PluginRely.getCurrActivity() != null) {
            if (contentView == null) {
                // Draws the night-mode overlay with the dialog's nightPaint after the children are
                // drawn.
                contentView = new ExemptReadTimeContentViewNew(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExemptReadTimeNewDialog.this.nightPaint);
                        }
                    }
                };
            }
            return contentView;
        }
        return null;
    }

    @Override
    boolean isCloseView(View view) {
        return contentView != null && view == contentView.closeView;
    }

    @Override
    boolean isRewardView(View view) {
        return contentView != null && view == contentView.rewardButton;
    }

    @Override
    boolean isContinueView(View view) {
        //do nothing
        return false;
    }

    @Override
    public void onAdWallReward(boolean rewardSuccess) {
        // The base class calls this from the ad wall and also when the reward video is dismissed,
        // passing the stored video result.
        if (rewardSuccess) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }

    @Override
    public void onVideoRewarded(boolean rewardSuccess) {
        super.onVideoRewarded(rewardSuccess);
        if (rewardSuccess) {
            // Only videos that report success are counted; onClose resets the count.
            continuousWatchCount++;
            LOG.APM_D("[EXEMPT_AD_TIME]", "再看一次弹窗，看视频成功次数：" + continuousWatchCount);
        }
    }
}
