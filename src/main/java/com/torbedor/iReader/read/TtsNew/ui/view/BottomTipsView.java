package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.DialogButtonListener;

/** A bottom tip with a title and a button (e.g. "stop listening"). */
public class BottomTipsView extends FrameLayout {

    private final TextView titleView;
    private final TextView buttonView;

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

    public void setButtonListener(final DialogButtonListener listener) {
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
