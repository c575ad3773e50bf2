/*
 * Builds a horizontal list row in code: a 22dp left icon, a title with weight 1, a hidden 8dp red
 * point, a grey right text and a 16dp right icon, all vertically centred. One listener object both
 * takes the row's clicks and hears when the red point's visibility flips.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * A list row: left icon, title, then at the right a red point, a short text and an icon (an
 * arrow). A tap goes to the row listener.
 */
public class ItemLineView extends LinearLayout {

    /**
     * Extends OnClickListener so setItemLineListener can register the same object for clicks.
     */
    public interface OnItemLineStateListener extends View.OnClickListener {
        void onItemLineStateChanged(View children, boolean changed);
    }

    protected final ImageView leftIconView;
    protected final TextView titleView;
    protected final View redPointView;
    protected final TextView rightTextView;
    protected final ImageView rightIconView;
    private OnItemLineStateListener listener;

    public ItemLineView(Context context) {
        this(context, null);
    }

    public ItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = Util.dipToPixel2(22);
        int gap = Util.dipToPixel2(12);
        leftIconView = new ImageView(context);
        addView(leftIconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        // The one-argument setTextSize is in sp.
        titleView.setTextSize(16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title all space left over, pushing the red point,
        // text and arrow to the end; long titles end in an ellipsis.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.leftMargin = gap;
        addView(titleView, titleParams);
        redPointView = new View(context);
        redPointView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(4), 0xffff3b30));
        redPointView.setVisibility(GONE);
        int point = Util.dipToPixel2(8);
        addView(redPointView, new LayoutParams(point, point));
        rightTextView = new TextView(context);
        rightTextView.setTextSize(12);
        rightTextView.setTextColor(0xff999999);
        rightTextView.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Util.dipToPixel2(6);
        addView(rightTextView, textParams);
        rightIconView = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16));
        arrowParams.leftMargin = Util.dipToPixel2(6);
        addView(rightIconView, arrowParams);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftIcon(Drawable drawable) {
        leftIconView.setImageDrawable(drawable);
    }

    public void setRightIcon(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
        // Null or empty text makes the view GONE, so its left margin takes no space either.
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void showRedPoint(boolean show) {
        // The listener hears only real changes: showing a visible point or hiding a hidden one
        // sends nothing, and changed is always passed as true.
        boolean changed = (redPointView.getVisibility() == VISIBLE) != show;
        redPointView.setVisibility(show ? VISIBLE : GONE);
        if (changed && listener != null) {
            listener.onItemLineStateChanged(this, true);
        }
    }

    public void hideRedPoint() {
        showRedPoint(false);
    }

    public void setItemLineListener(OnItemLineStateListener listener) {
        this.listener = listener;
        // Passing null clears both the state listener and the click listener.
        setOnClickListener(listener);
    }
}
