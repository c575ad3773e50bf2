package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text of the listening page (the chapter title marquee). */
public class LineTextView extends TextView {

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }
}
