/*
 * Forces single-line text ending in an ellipsis for both constructors, because the one-argument
 * constructor delegates with null attributes and these settings are applied after any XML
 * attributes.
 */
package com.torbedor.iReader.thirdplatform.barcode.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line title of the barcode pages' top bar.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
