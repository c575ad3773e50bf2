/*
 * A strip holding one full-width TextView that shows the title of the latest SignInfo; taps on the
 * text go to the welfare listener the owner sets. The bar shows only while sign-in is enabled and
 * a SignInfo has been given, and both setSignEnabled and update recompute this through refresh.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import shelfsign.SignInfo;

/** The sign-in strip at the top of the shelf: shows today's sign state and the welfare entry. */
public class ShelfTopSignBar extends FrameLayout {

    private final TextView textView;
    private View.OnClickListener welfareClickListener;
    private boolean signEnabled = true;
    private SignInfo signInfo;

    public ShelfTopSignBar(Context context) {
        this(context, null);
    }

    public ShelfTopSignBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set or replaced after
                // construction; with none set, a tap does nothing.
                if (welfareClickListener != null) {
                    welfareClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnWelfareClickListener(View.OnClickListener listener) {
        welfareClickListener = listener;
    }

    public void setSignEnabled(boolean enabled) {
        signEnabled = enabled;
        refresh();
    }

    public void update(SignInfo info) {
        signInfo = info;
        refresh();
    }

    public void refresh() {
        if (!signEnabled || signInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        textView.setText(signInfo.title);
    }

    /**
     * Hides without clearing signInfo or signEnabled, so the next refresh, update or
     * setSignEnabled shows the bar again if both still allow it.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
