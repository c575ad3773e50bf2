/*
 * Builds one bottom-bar tab in code: a centred column with a 24dp icon over a 10dp single-line
 * title, plus a tips badge and a 7dp dot laid over it by the FrameLayout. setSelected drives the
 * rest: it flips the icon's StateListDrawable, recolours the title through updateTitleColor and
 * re-applies the stored banner state. The dot shows only while the badge is hidden, so when both
 * change, call setTips before setRedPointVisible. Countdown text from setTimerText changes what
 * the title shows, not the name getTitle returns.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the main bottom bar: icon over title, a small tips label and a red point at the
 * icon's top right. Selected state switches the icon and the title colour.
 */
public class BottomTabView extends FrameLayout {

    /**
     * Also acts as a marker: while mTitleColor equals this grey, updateTitleColor switches between
     * it and COLOR_SELECTED by selection, and any other colour is applied unchanged.
     */
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF222222;

    private final int mType;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mTips;
    private final View mRedPoint;
    private String mTitleText;
    private int mTitleColor = COLOR_NORMAL;
    /**
     * Kept so setSelected can re-apply it, since hiding the title depends on both this value and
     * selection.
     */
    private int mBannerState;
    /** 1 while the title shows a countdown instead of the tab name. */
    private int mTimerState;

    public BottomTabView(Context context, int type) {
        super(context);
        mType = type;
        // Sizes below are dp times density, truncated by the int cast: the 7dp dot at density 2.75
        // is 19.25, so 19px.
        float d = context.getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        column.addView(mIcon, new LinearLayout.LayoutParams((int) (24 * d), (int) (24 * d)));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        column.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mTips = new TextView(context);
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        mTips.setTextColor(Color.WHITE);
        mTips.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        GradientDrawable tipsBg = new GradientDrawable();
        tipsBg.setColor(0xFFFF4D4F);
        tipsBg.setCornerRadius(8 * d);
        mTips.setBackground(tipsBg);
        mTips.setVisibility(GONE);
        LayoutParams tipsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipsLp.topMargin = (int) (2 * d);
        addView(mTips, tipsLp);

        mRedPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF4D4F);
        mRedPoint.setBackground(dot);
        mRedPoint.setVisibility(GONE);
        LayoutParams dotLp = new LayoutParams((int) (7 * d), (int) (7 * d), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // FrameLayout adds the margin after centring, so the dot's left edge lands 12.5dp right of
        // centre, just past the right edge of the centred 24dp icon.
        dotLp.leftMargin = (int) (16 * d);
        dotLp.topMargin = (int) (5 * d);
        addView(mRedPoint, dotLp);
        updateTitleColor();
    }

    public int getType() {
        return mType;
    }

    public void setIconRes(int normalRes, int selectedRes) {
        setIconDrawables(getResources().getDrawable(normalRes), getResources().getDrawable(selectedRes));
    }

    public void setIconDrawables(Drawable normal, Drawable selected) {
        StateListDrawable icon = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the selected entry must be added before it.
        icon.addState(new int[]{android.R.attr.state_selected}, selected);
        icon.addState(new int[0], normal);
        mIcon.setImageDrawable(icon);
        // Syncs the new drawable with a selection that may have been set before the icons.
        mIcon.setSelected(isSelected());
    }

    public void setTitle(String title) {
        mTitleText = title;
        mTitle.setText(title);
    }

    public String getTitle() {
        return mTitleText;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
        updateTitleColor();
    }

    /** state: 0 normal, 2 the dark bookstore banner style (title hidden under the icon). */
    public void setBannerState(int state) {
        mBannerState = state;
        // The title hides only when state is 2 and the tab is selected; any other state shows it.
        mTitle.setVisibility(state == 2 && isSelected() ? GONE : VISIBLE);
    }

    public void setTips(String tips) {
        mTips.setText(tips);
        mTips.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public String getTips() {
        return mTips.getText() == null ? "" : mTips.getText().toString();
    }

    /** The small label over the icon ("" when none). */
    public String getLabelText() {
        return mTips.getVisibility() == VISIBLE ? getTips() : "";
    }

    public boolean isRedPointVisible() {
        return mRedPoint.getVisibility() == VISIBLE;
    }

    public void setTipsBackground(Drawable background) {
        mTips.setBackground(background);
    }

    public void setRedPointVisible(boolean visible) {
        // The dot stays hidden while the badge shows, even if visible is true; showing tips later
        // does not hide a dot already shown.
        mRedPoint.setVisibility(visible && mTips.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    /** state 1: text is a countdown; 0: the plain tab name. */
    public void setTimerText(String text, int state) {
        mTimerState = state;
        mTitle.setText(text);
        // Only state 0 updates the stored name, so during a countdown getTitle still returns the
        // tab name.
        if (state == 0) {
            mTitleText = text;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIcon.setSelected(selected);
        updateTitleColor();
        // Re-applied because the banner rule reads isSelected, which has just changed.
        setBannerState(mBannerState);
    }

    private void updateTitleColor() {
        // Compares with the marker value, so a custom colour equal to COLOR_NORMAL also follows
        // selection.
        if (mTitleColor == COLOR_NORMAL) {
            mTitle.setTextColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
        } else {
            mTitle.setTextColor(mTitleColor);
        }
    }
}
