package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Bubble over the tab bar telling how many coins the last reading earned; a tap leads to the
 * welfare tab (set by the owner with setOnGoldClickListener).
 */
public class ShelfGoldTipLayout extends FrameLayout {

    private final TextView mText;

    public ShelfGoldTipLayout(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mText.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(10);
        mText.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6FF7A00);
        bg.setCornerRadius(Util.dipToPixel2(16));
        mText.setBackground(bg);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Puts the bubble back to its start state before it is shown. */
    public void prepareShow() {
        setAlpha(1f);
    }

    /** timer in seconds of reading, coin earned. */
    public void setGoldInfo(int timer, int coin) {
        mText.setText("阅读" + Math.max(1, timer / 60) + "分钟，获得" + coin + "金币");
    }

    public void setOnGoldClickListener(OnClickListener listener) {
        mText.setOnClickListener(listener);
    }
}
