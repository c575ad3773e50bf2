/*
 * Reading-page dialog that shows the remaining ad-free time and a title, with close, reward and
 * continue buttons routed through the base class. createContentView must run before show, because
 * bindData, the text setters and onClick all do nothing while contentView is null. dismiss clears
 * the view, so the next show builds a fresh one. The title from the bundle or from changeTitle is
 * kept in a field and reused when the countdown refreshes and in the popup tracking event.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 【免广告时长弹窗】
 */
public class ExemptReadTimeDialog extends ExemptAdDialog {

    /**
     * Holds the reward minutes shown on the button; bindData stores it into rewardAmountText.
     */
    public static final String SINGLE_ADD_TIME_KEY = "dialog_single_add_exempt_ad_time_key"; // 单个按钮奖励值
    public static final String BOOK_ID_KEY = "DIALOG_BOOK_ID_KEY";
    private String title;
    private String bookId;
    private ExemptReadTimeContentView contentView;
    //更新title
    private void setTitleText(final String text) {
        if (contentView == null) {
            return;
        }
        if (contentView.titleView == null) {
            return;
        }
        contentView.titleView.setText(text);
    }

    @Override
    public void setAdWallText(String adWallRewardText) {
        LOG.APM_D("[EXEMPT_AD_TIME]", "按钮最终展示文案：" + adWallRewardText);
        if (contentView != null) {
            contentView.setRewardText(adWallRewardText);
        }
    }

    @Override
    public void refreshNoAdTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        long noAdTime = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        String formatTimeStr = AdUtil.getTimeFormatNoZero(noAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "更新倒计时：" + formatTimeStr + " noAdTime " + noAdTime + " ms");
    }

    @Override
    void updateTimeText(long remainExemptAdTime, String formatTimeStr) {
        if (contentView == null) {
            return;
        }
         contentView.setTimeText(formatTimeStr);
        // Example: with 0 ms left, the title says the time is used up. Otherwise a stored title
        // containing 已赠送 or 领取 is kept, and any other title is replaced by the reading-in-progress
        // text.
        if (remainExemptAdTime == 0) {
            setTitleText("无广告阅读时长已用完");
        }else if(!TextUtils.isEmpty(title) && (title.contains("已赠送") || title.contains("领取"))) {
            setTitleText(title);
        }else {
            setTitleText("无广告阅读中");
        }
    }

    public void changeTitle(Bundle bundle) {
        String from = "";
        if (bundle != null) {
            from = bundle.getString("no_ad_time_from", "");
        }
        LOG.APM_D("[EXEMPT_AD_TIME]", "  --->>>> changeTitle: " + from);
        // Any other source leaves the stored title as it was, and that title is still pushed to
        // the view.
        if ("领取".equals(from)){
            title = "领取无广告阅读时长";
        }else if("赠送".equals(from)) {
            title = "已赠送无广告阅读福利";
        }
        setTitleText(title);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the view means the next createContentView call builds a new one.
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读页");
            jsonObject.put("position", "阅读页免广告弹窗");
            // Sent after the base class has recorded the first-show time; the title is whatever
            // bindData or changeTitle last stored.
            jsonObject.put("content", title);
            jsonObject.put("block", "弹窗");
            MineRely.sensorsTrack("popup_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindData(Bundle bundle) {
        // Requires createContentView to have run first; otherwise the bundle is ignored and the
        // fields keep their values.
        if (contentView == null) {
            return;
        }
        title = bundle.getString("DIALOG_TITLE_KEY", "");
        rewardAmountText = bundle.getString(SINGLE_ADD_TIME_KEY, "");
        bookId = bundle.getString(BOOK_ID_KEY, "");
        remainExemptAdTime = bundle.getLong(DIALOG_REMAIN_EXEMPT_AD_TIME_KEY, 0);
        dialogType = bundle.getString("DIALOG_TYPE", "");

        contentView.titleView.setText(title);
        // Listeners point at this dialog, so taps reach ExemptAdDialog.onClick, which dispatches
        // by comparing views.
        contentView.rewardButton.setOnClickListener(this);
        contentView.closeView.setOnClickListener(this);
        contentView.continueButton.setOnClickListener(this);
        String remainExemptAdTimeStr = AdUtil.getTimeFormatNoZero(remainExemptAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "初始化弹窗的倒计时值为：" + remainExemptAdTimeStr
                + " title: " + title + " 按钮奖励值: " + rewardAmountText + " 分钟"
                + "  bookId: " + bookId +  " 剩余免广告时长: " + remainExemptAdTime + " 毫秒 ");
        contentView.setTimeText(remainExemptAdTimeStr);
    }

    @Override
    public void trackClick(View v, String content) {
        try {
            // Uses the title currently on screen, which updateTimeText or changeTitle may have
            // changed since binding.
            CharSequence title = "";
            if (contentView != null && contentView.titleView != null) {
                title = contentView.titleView.getText().toString().trim();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读页免广告弹窗");
            jsonObject.put("content", title);
            jsonObject.put("button", content);
            jsonObject.put("page", "阅读页");
            jsonObject.put("block", "弹窗");
            MineRely.sensorsTrack("click_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    String getContinueButtonText() {
        if (contentView != null) {
            return contentView.continueButton.getText().toString();
        }
        return "";
    }

    @Override
    String getRewardButtonText() {
        if (contentView != null) {
            return contentView.rewardButton.getText().toString();
        }
        // With no view this returns null rather than an empty string, so trackClick can receive
        // null content.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Taps after dismiss are dropped before the base class can fire callbacks.
        if (contentView == null) {
            return;
        }
        super.onClick(v);
    }

    @Override
    public View createContentView() {
        if (PluginRely.getCurrActivity() != null) {
            if (contentView == null) {
                // The anonymous subclass paints the dialog's nightPaint over the whole view, after
                // its children, when night mode is on.
                contentView = new ExemptReadTimeContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExemptReadTimeDialog.this.nightPaint);
                        }
                    }
                };
            }
            return contentView;
        }
        // Without a current activity no view is built and null is returned.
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
        return contentView != null && view == contentView.continueButton;
    }

    @Override
    protected String getVideoPosition(){
        return "VIDEO_READ_PAGE";
    }
}
