/*
 * Builds in code a padded horizontal bar with a rounded, translucent dark background, holding a
 * white status text and a small cancel icon. It adds no behaviour of its own. Callers reach both
 * children through the getters to set the text, to show the cancel icon (which starts hidden) and
 * to attach its tap handling.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The small panel shown while the TTS plugin or voice data downloads: a status line and a cancel
 * button.
 */
public class TTSDownloadPluginView extends LinearLayout {

    private final TextView mStatusTextView;
    private final ImageView mCancelImageView;

    public TTSDownloadPluginView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(16);
        setPadding(pad, pad, pad, pad);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), Color.parseColor("#CC000000")));

        mStatusTextView = new TextView(context);
        mStatusTextView.setTextColor(Color.WHITE);
        mStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mStatusTextView);

        mCancelImageView = new ImageView(context);
        mCancelImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = Util.dipToPixel2(24);
        LayoutParams lp = new LayoutParams(size, size);
        // Half the padding separates the icon from the text.
        lp.leftMargin = pad / 2;
        addView(mCancelImageView, lp);
        // GONE takes no space, so the text alone fills the bar until a caller shows the icon.
        mCancelImageView.setVisibility(GONE);
    }

    public TextView getStatusTextView() {
        return mStatusTextView;
    }

    public ImageView getCancelImageView() {
        return mCancelImageView;
    }
}
