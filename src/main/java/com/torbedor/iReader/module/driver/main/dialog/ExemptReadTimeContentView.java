/*
 * Builds the no-ad reading time panel in code as a vertical LinearLayout. The constructor creates
 * and stacks every child in the order they are added. The public final views let outside code set
 * texts and listeners. setTimeText and setRewardText only change text after construction.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of the no-ad reading time dialog: title, remaining time, a reward button (watch a video
 * or the ad wall for more time), a continue button (open the privilege order) and a close button.
 */
public class ExemptReadTimeContentView extends LinearLayout {
    public final TextView titleView;
    public final TextView timeView;
    public final TextView rewardButton;
    public final TextView continueButton;
    public final TextView closeView;

    public ExemptReadTimeContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        setPadding(pad, dp(12), pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Only the top two corners are rounded: the array holds x,y radius pairs for top-left,
        // top-right, bottom-right and bottom-left. That shape suits a panel pinned to the bottom
        // edge, which is BaseDialog's default gravity.
        bg.setCornerRadii(new float[]{dp(12), dp(12), dp(12), dp(12), 0, 0, 0, 0});
        setBackground(bg);

        closeView = text("×", 20, 0xFF999999);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        // As the first child with gravity END, the close mark sits alone at the top right, above
        // the title.
        addView(closeView, closeParams);

        // Title and time start empty. timeView has setTimeText, but only the public field reaches
        // the title.
        titleView = text("", 17, 0xFF222222);
        addView(titleView);

        timeView = text("", 28, 0xFFFF5A3C);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.topMargin = dp(12);
        addView(timeView, timeParams);

        rewardButton = button("看视频加时长", 0xFFFF5A3C, Color.WHITE);
        LayoutParams rewardParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        rewardParams.topMargin = dp(20);
        addView(rewardButton, rewardParams);

        continueButton = button("开通会员免广告", 0xFFF5F5F5, 0xFF222222);
        LayoutParams continueParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        continueParams.topMargin = dp(10);
        addView(continueButton, continueParams);
    }

    public void setTimeText(String text) {
        timeView.setText(text);
    }

    public void setRewardText(String text) {
        rewardButton.setText(text);
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView button(String text, int bgColor, int textColor) {
        TextView view = text(text, 15, textColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        // A 22dp radius is half the 44dp button height, so each button is drawn as a pill.
        bg.setCornerRadius(dp(22));
        view.setBackground(bg);
        return view;
    }

    private int dp(float value) {
        // Converts dp to pixels, rounded to nearest. At density 2.625, dp(12) is 12*2.625+0.5 =
        // 32.0, cast to 32. At density 1.5, dp(20) is 30.5, truncated to 30.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
