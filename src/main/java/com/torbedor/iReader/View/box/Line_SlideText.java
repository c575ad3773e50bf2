/*
 * Builds a tappable settings row in code: a title that takes the free width, a grey right-hand
 * text and a 16dp right icon that starts hidden. Callers fill it through setTexts and
 * setRightIcon, which hide the right text or icon when it is empty. A tap anywhere on the row goes
 * to the ListenerSlideText given to setListenerSlideText.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.tools.Util;

/** A settings row: a title, a grey text at the right and an optional right icon (an arrow). */
public class Line_SlideText extends LinearLayout {

    private final TextView titleView;
    private final TextView rightTextView;
    private final ImageView rightIconView;
    private ListenerSlideText listener;

    public Line_SlideText(Context context) {
        this(context, null);
    }

    public Line_SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default 20dp side padding applies only when both side paddings are 0, so a padding
        // set on either side in the XML attributes or style is kept as given.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int padding = Util.dipToPixel2(20);
            setPadding(padding, 0, padding, 0);
        }
        setMinimumHeight(Util.dipToPixel2(52));
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xff222222);
        // Width 0 with weight 1 lets the title take the space left after the right text and icon,
        // which pushes those two to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightTextView = new TextView(context);
        rightTextView.setTextSize(14);
        rightTextView.setTextColor(0xff999999);
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIconView = new ImageView(context);
        rightIconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16));
        iconParams.leftMargin = Util.dipToPixel2(6);
        addView(rightIconView, iconParams);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing; the whole row is passed, not the child
                // that was under the finger.
                if (listener != null) listener.onSlideClick(Line_SlideText.this);
            }
        });
    }

    public void setTexts(String title, String rightText) {
        titleView.setText(title);
        rightTextView.setText(rightText);
        // A null or empty right text removes the view from layout entirely, so the icon then sits
        // right after the title's space.
        rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
        // A resource id of 0 hides the icon rather than showing an empty 16dp gap.
        rightIconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setListenerSlideText(ListenerSlideText listener) {
        this.listener = listener;
    }
}
