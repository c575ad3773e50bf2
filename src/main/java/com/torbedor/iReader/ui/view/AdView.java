/*
 * Shows one chapter-end slot as a single centred text that fills the frame. setAdData stores the
 * data for getAdData and also renders it. setText writes text without changing the stored data.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import chapterad.AdData;

/** View of a chapter-end slot: shows its AdData (title and text) or a plain text. */
public class AdView extends FrameLayout {

    private final TextView textView;
    private AdData adData;

    public AdView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AdData getAdData() {
        return adData;
    }

    /**
     * Picks the text: null clears it, no content shows the title alone, and otherwise the title
     * and content appear on two lines, or the content alone when the title is empty.
     */
    public void setAdData(AdData data) {
        adData = data;
        if (data == null) {
            textView.setText(null);
        } else if (TextUtils.isEmpty(data.content)) {
            textView.setText(data.title);
        } else {
            textView.setText(TextUtils.isEmpty(data.title) ? data.content : data.title + "\n" + data.content);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
