package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The listening progress bar. Progress changes every second while playing; this bar redraws
 * without asking its parents for a new layout each time.
 */
public class NoRequestLayoutSeekBar extends SeekBar {

    private boolean inProgressUpdate;

    public NoRequestLayoutSeekBar(Context context) {
        super(context);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRequestLayoutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        inProgressUpdate = true;
        super.setProgress(progress);
        inProgressUpdate = false;
    }

    @Override
    public void requestLayout() {
        if (inProgressUpdate) {
            invalidate();
            return;
        }
        super.requestLayout();
    }
}
