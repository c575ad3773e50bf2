/*
 * Builds the cloud shelf's edit-mode bottom bar from two equal-width text buttons that share one
 * click listener. The caller tells the buttons apart by tag or by the views returned from the
 * getters. The caller can hide the delete button and rewrite its label, for instance with a
 * selected count.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Bottom bar of the cloud shelf's edit mode: "add to shelf" (tag 1) and "delete" (tag 2). */
public class CloudBottomEditLayout extends LinearLayout {

    private final TextView mAddShelf;
    private final TextView mDelete;

    public CloudBottomEditLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mAddShelf = button(context, "加入书架");
        // Tag 1 lets a shared OnClickListener tell this button from the delete button.
        mAddShelf.setTag(1);
        mDelete = button(context, "删除");
        mDelete.setTag(2);
        // Both buttons have zero width and weight 1, so each takes half the bar; when delete is
        // GONE, the add button fills the whole bar.
        addView(mAddShelf, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(mDelete, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private static TextView button(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        // A disabled button takes the first colour and any other state the second, so callers can
        // grey a button out with setEnabled.
        tv.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{Color.parseColor("#BBBBBB"), Color.parseColor("#FF5C39")}));
        return tv;
    }

    /** Pages whose books cannot be deleted show only "add to shelf". */
    public void setOnlyShowAddShelf() {
        mDelete.setVisibility(View.GONE);
    }

    /**
     * The same listener goes on both buttons, so it has to switch on the tag or on the view.
     */
    public void setBottomClickListener(View.OnClickListener listener) {
        mAddShelf.setOnClickListener(listener);
        mDelete.setOnClickListener(listener);
    }

    /**
     * The whole label is replaced, so the caller's text must carry the word and any count.
     */
    public void setDeleteCount(String text) {
        mDelete.setText(text);
    }

    public View getAddShelfView() {
        return mAddShelf;
    }

    public View getDeleteView() {
        return mDelete;
    }
}
