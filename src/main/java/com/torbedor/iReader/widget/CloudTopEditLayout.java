/*
 * Builds the cloud shelf's edit-mode top bar as a row of three text views. The select button sits
 * on the left and the done button on the right, each sized to its text. The count label stretches
 * between them and centres its text. One listener serves both buttons, told apart by tag, and the
 * caller changes the count and the select label as the selection changes.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Top bar of the cloud shelf's edit mode: "select all" (tag 1), the selection count, and "done"
 * (tag 2).
 */
public class CloudTopEditLayout extends LinearLayout {

    private final TextView mSelect;
    private final TextView mNum;
    private final TextView mDone;

    public CloudTopEditLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The horizontal padding comes from Util.dipToPixel2(16) and keeps both buttons off the
        // screen edges.
        int pad = Util.dipToPixel2(16);
        setPadding(pad, 0, pad, 0);
        mSelect = text(context, "全选");
        mSelect.setTag(1);
        // The count label starts empty and shows nothing until setSelectedNumText is called.
        mNum = text(context, "");
        mNum.setGravity(Gravity.CENTER);
        // This colour has to be set after text(), because text() gives every label the button
        // colour.
        mNum.setTextColor(Color.parseColor("#222222"));
        mDone = text(context, "完成");
        mDone.setTag(2);
        addView(mSelect, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 gives the count every pixel the two wrap-content buttons leave,
        // which centres its text between them.
        addView(mNum, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(mDone, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView text(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#FF5C39"));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    /**
     * The count label gets no listener, so only tags 1 and 2 reach the caller.
     */
    public void setTopClickListener(View.OnClickListener listener) {
        mSelect.setOnClickListener(listener);
        mDone.setOnClickListener(listener);
    }

    public void setSelectedNumText(String text) {
        mNum.setText(text);
    }

    /**
     * The caller can swap this label, for example when every item is already selected.
     */
    public void setSelectText(String text) {
        mSelect.setText(text);
    }
}
