/*
 * Shows the coin task bubble on the reading page as a rounded label that is recoloured for night
 * mode. The text comes from the float info when that has text, and otherwise from the task's coin
 * and title. setFloatInfo and setTask may come in any order, because each one rebinds the text
 * from both fields. The view starts hidden and appears only when show() is called.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import gold.task.ChapterData;

/** The coin task bubble at the bottom right of the reading page: "+N" and the task title. */
public class TaskFloatLayout extends FrameLayout {

    private final TextView textView;
    /**
     * The bubble keeps this one drawable, so a night mode change only recolours it and never
     * builds a new background.
     */
    private final GradientDrawable background = new GradientDrawable();
    private ChapterData.FloatInfo floatInfo;
    private ChapterData.Task task;
    private boolean nightMode;

    public TaskFloatLayout(Context context) {
        this(context, null);
    }

    public TaskFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setGravity(Gravity.CENTER);
        int padH = Util.dipToPixel(context, 10);
        int padV = Util.dipToPixel(context, 5);
        textView.setPadding(padH, padV, padH, padV);
        background.setCornerRadius(Util.dipToPixel(context, 14));
        textView.setBackground(background);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The bubble stays hidden until show() is called, even when text is already bound.
        setVisibility(GONE);
        // Colours are set here, so the bubble has its day look before setNightMode is ever called.
        applyColors();
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        applyColors();
    }

    public void setFloatInfo(ChapterData.FloatInfo info) {
        floatInfo = info;
        bindText();
    }

    public void setTask(ChapterData.Task task) {
        this.task = task;
        bindText();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled bubble is drawn at half opacity, so the user sees it cannot be tapped.
        setAlpha(enabled ? 1f : 0.5f);
    }

    private void bindText() {
        // Float info text wins whenever it is non-empty; task data is only a fallback.
        String text = floatInfo != null && !TextUtils.isEmpty(floatInfo.text) ? floatInfo.text : null;
        if (text == null && task != null) {
            // For example, coin 50 and title "Read" give "+50 Read"; coin 0 gives just "Read"; a
            // null title leaves only the coin part.
            text = (task.coin > 0 ? "+" + task.coin + " " : "") + (task.title == null ? "" : task.title);
        }
        // With neither source available, the label is cleared rather than keeping stale text.
        textView.setText(text == null ? "" : text);
    }

    private void applyColors() {
        // Night mode uses a dark background with half-transparent white text; day mode uses opaque
        // orange with white text.
        background.setColor(nightMode ? 0xFF3A2A10 : 0xFFFF9600);
        textView.setTextColor(nightMode ? 0x80FFFFFF : 0xFFFFFFFF);
    }
}
