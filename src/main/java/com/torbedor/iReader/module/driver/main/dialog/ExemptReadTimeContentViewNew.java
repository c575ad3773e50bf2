/*
 * Builds the centred reward panel in code: a white card, rounded at all four corners, holding a
 * close mark, a fixed title, the time text and one pill-shaped button. Outside code fills the time
 * with setTimeText and the button label with setRewardInfo. The public fields give access for
 * listeners.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of the centred "time credited" dialog: the remaining no-ad time and a button to watch
 * one more video for more time.
 */
public class ExemptReadTimeContentViewNew extends LinearLayout {
    public final TextView titleView;
    public final TextView timeView;
    public final TextView rewardButton;
    public final TextView closeView;

    public ExemptReadTimeContentViewNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        setPadding(pad, dp(12), pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Rounding every corner fits a dialog shown at Gravity.CENTER, which BaseDialog sizes to
        // 80% of the screen width.
        bg.setCornerRadius(dp(12));
        setBackground(bg);

        closeView = text("×", 20, 0xFF999999);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        addView(closeView, closeParams);

        titleView = text("无广告阅读时长已到账", 17, 0xFF222222);
        addView(titleView);

        timeView = text("", 28, 0xFFFF5A3C);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.topMargin = dp(12);
        addView(timeView, timeParams);

        // The button is styled inline. Its 22dp radius is half the 44dp height set below, giving a
        // pill.
        rewardButton = text("再看一个视频", 15, Color.WHITE);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(0xFFFF5A3C);
        buttonBg.setCornerRadius(dp(22));
        rewardButton.setBackground(buttonBg);
        LayoutParams rewardParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        rewardParams.topMargin = dp(20);
        addView(rewardButton, rewardParams);
    }

    public void setTimeText(String text) {
        timeView.setText(text);
    }

    /**
     * The button offers the reward of one more video, "param_exempt_ad_read_time_acquire_reward"
     * minutes, when the bundle has it.
     */
    public void setRewardInfo(Bundle bundle) {
        // getString with a default yields "" when the key is missing, and a null bundle yields
        // null. TextUtils.isEmpty rejects both, so in either case the button keeps its starting
        // label.
        String minutes = bundle == null ? null : bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        if (!TextUtils.isEmpty(minutes)) {
            // With "15" in the bundle, 15 is joined between the fixed text before and after it.
            // The value is used as given and is not checked to be a number.
            rewardButton.setText("再看一个视频加" + minutes + "分钟");
        }
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        // Same rounding as the other panel, pixels = value * density + 0.5, truncated; e.g. 20dp
        // at density 3 gives 60.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
