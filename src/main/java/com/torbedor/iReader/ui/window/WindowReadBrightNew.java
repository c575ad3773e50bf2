package com.torbedor.iReader.ui.window;

import android.content.Context;

/**
 * The brightness window of the newer reading menu: the same bar and switches as
 * {@link WindowReadBright}, with the night switch shown only when asked for.
 */
public class WindowReadBrightNew extends WindowReadBright {

    public WindowReadBrightNew(Context context) {
        super(context);
    }

    /** As {@link #init(int, int, int, int, boolean)}; showNight adds the night switch. */
    public void init(int max, int min, int value, int step, boolean auto, boolean showNight) {
        mShowNight = showNight;
        init(max, min, value, step, auto);
    }
}
