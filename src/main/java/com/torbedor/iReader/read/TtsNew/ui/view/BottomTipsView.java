/*
 * Builds a tip bar in code: a row with a title that fills the free width and a right button that
 * reads OK until replaced. On its first call, setContent turns the bar into a column holding that
 * row and a message line, and adds a left button inside the row. All taps go to one
 * DialogButtonListener: the title and the left button call onClickLeftBtn, and the right button
 * calls onClickRightBtn.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.DialogButtonListener;

/** A bottom tip with a title and a button (e.g. "stop listening"). */
public class BottomTipsView extends FrameLayout {

    private final TextView titleView;
    private final TextView buttonView;
    private TextView contentView;
    private TextView leftButtonView;
    private DialogButtonListener listener;

    public BottomTipsView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        buttonView = new TextView(context);
        buttonView.setText(android.R.string.ok);
        row.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(buttonView);
        addView(row);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** A message under the title, with a left and a right button (the right one confirms). */
    public void setContent(String content, String leftButton, String rightButton) {
        // Only the first call rebuilds the layout; later calls change just the three texts.
        if (contentView == null) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            // The row is detached from this frame before it goes into the column, because a view
            // can have only one parent.
            View row = getChildAt(0);
            removeView(row);
            contentView = new TextView(getContext());
            leftButtonView = new TextView(getContext());
            // Reads the listener field at tap time, so setButtonListener may be called before or
            // after setContent.
            leftButtonView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickLeftBtn(v);
                }
            });
            ((LinearLayout) row).addView(leftButtonView, 1);
            column.addView(row);
            column.addView(contentView);
            addView(column);
        }
        contentView.setText(content);
        leftButtonView.setText(leftButton);
        buttonView.setText(rightButton);
    }

    public void setButtonListener(final DialogButtonListener listener) {
        this.listener = listener;
        // The title and the right button get tap handlers only here, so they ignore taps until
        // this method has been called.
        titleView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickLeftBtn(v);
            }
        });
        buttonView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickRightBtn(v);
            }
        });
    }
}
