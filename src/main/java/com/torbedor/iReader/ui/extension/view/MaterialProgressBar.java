package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A spinning (indeterminate) progress circle that the caller starts when loading begins. */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }

    /** Shows the bar and restarts its spinning. */
    public void startProgressAnim() {
        setVisibility(View.VISIBLE);
        setIndeterminate(false);
        setIndeterminate(true);
    }
}
