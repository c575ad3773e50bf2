/*
 * Colours keyword hits without regard to case: both the text and the keyword are lower-cased for
 * the search, and the offsets found are used as span ranges on the original text, so the shown
 * casing is kept.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A search hit's text with every occurrence of the keyword coloured.
 */
public class SearchTextView extends TextView {

    private static final int KEYWORD_COLOR = 0xFFE8554D;

    public SearchTextView(Context context) {
        super(context);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSearchKeyWords(String text, String keywords) {
        // A null text is shown as empty rather than passed on.
        if (text == null) {
            text = "";
        }
        // An empty keyword shows the plain text; it also keeps an empty key out of the loop, where
        // indexOf would keep returning the same index and from would never advance.
        if (TextUtils.isEmpty(keywords)) {
            setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase();
        String key = keywords.toLowerCase();
        int from = 0;
        int index;
        // The search resumes after each hit, so hits never overlap: in "aaaa" the key "aa" colours
        // 0-2 and 2-4, never 1-3.
        while ((index = lower.indexOf(key, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), index, index + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + key.length();
        }
        setText(span);
    }
}
