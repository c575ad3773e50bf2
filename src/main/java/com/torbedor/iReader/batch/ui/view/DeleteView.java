/*
 * Builds a vertical bar entirely in code: a 6dp shadow strip above a full-width, 50dp delete
 * button. The button has a pressed/default background and text colors derived from the accent
 * color. setDeleteCount later sets the label and the enabled state from a count.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import colors.ColorHelper;

public class DeleteView extends LinearLayout {

    public Context context;

    public TextView deleteButton;

    public View bottomLayer;

    /**
     * Every constructor chains to the three-argument one, so initViews runs exactly once whichever
     * constructor is used.
     */
    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        // The context is kept for the string lookups in setDeleteCount.
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        bottomLayer = new View(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 6));
        bottomLayer.setLayoutParams(layoutParams);
        bottomLayer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.local_book_bottom_layer));

        deleteButton = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50));
        deleteButton.setLayoutParams(layoutParams);
        deleteButton.setGravity(Gravity.CENTER);
        // This placeholder label is replaced on the first setDeleteCount call.
        deleteButton.setText("删除（6）");
        deleteButton.setTextSize(16);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed color applies only while the button is both enabled and pressed. The empty
        // state set matches any state, so it must be added last, because StateListDrawable uses
        // the first matching entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FCFCFC")));
        deleteButton.setBackgroundDrawable(stateListDrawable);
        int mColor = getResources().getColor(com.zalroro.ad.yzz.R.color.colorAccent);
        // The pressed and disabled text colors come from the accent color, adjusted with factors
        // of 0.5 and 0.35.
        int mPressedColor = ColorHelper.adjustColor(mColor, 0.5f);
        int mDisabledColor = ColorHelper.adjustColor(mColor, 0.35f);

        deleteButton.setTextColor(Util.createColorStateList(mColor, mPressedColor, mDisabledColor));
        addView(bottomLayer);
        addView(deleteButton);
    }

    /**
     * 设置删除button的个数
     *
     * @param count
     */
    public void setDeleteCount(int count) {
        // A negative count is ignored, leaving the current label and enabled state unchanged.
        if (count < 0) {
            return;
        }
        String text = "";
        // A count of zero shows the plain delete label and disables the button, so its disabled
        // text color applies. A count of 3 formats download_delete with 3 and enables the button.
        if (count == 0) {
            text = context.getString(R.string.download_menu_delete);
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            text = String.format(context.getString(R.string.download_delete), count);
        }

        deleteButton.setText(text);
    }
}
