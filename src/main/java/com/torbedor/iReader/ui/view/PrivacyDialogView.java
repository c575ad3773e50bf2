/*
 * Lays out a white vertical panel with a centred title, a content text and a row of two
 * equal-width buttons. The caller fills the title and button labels with setTexts, writes the
 * content through getContentView, and gets button taps through setButtonListener. Taps are ignored
 * while no listener is set.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Content of the privacy/agreement dialog: title, a text (set by the caller, with links) and two
 * buttons reported to a DialogButtonListener.
 */
public class PrivacyDialogView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView leftButton;
    private final TextView rightButton;
    private DialogButtonListener listener;

    public PrivacyDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(20);
        // 20dp on three sides and 10dp at the bottom, under the buttons.
        setPadding(padding, padding, padding, padding / 2);
        setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#FF222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#FF666666"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Half the panel padding above and below separates the content from the title and the
        // buttons.
        contentView.setPadding(0, padding / 2, 0, padding / 2);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        // Both buttons are plain centred texts that differ only in text color.
        leftButton = createButton(context, Color.parseColor("#FF999999"));
        rightButton = createButton(context, Color.parseColor("#FFFF5A00"));
        // Zero width with weight 1 splits the row evenly, and each button is 44dp tall.
        buttons.addView(leftButton, new LayoutParams(0, Util.dipToPixel2(44), 1));
        buttons.addView(rightButton, new LayoutParams(0, Util.dipToPixel2(44), 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set or replaced after
                // construction.
                if (listener != null) {
                    listener.onClickLeftBtn(v);
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightBtn(v);
                }
            }
        });
    }

    private static TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return button;
    }

    /** An empty title hides the title line. */
    public void setTexts(String title, String left, String right) {
        titleView.setText(title);
        // A null or empty title hides the line, and the content and buttons move up.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        leftButton.setText(left);
        rightButton.setText(right);
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setButtonListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
