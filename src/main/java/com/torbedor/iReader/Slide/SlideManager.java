/*
 * A single shared instance reports whether the slide entry is on, read from the stored
 * "slide_enabled" flag (false when unset); needUpdatePdf answers false.
 */
package com.torbedor.iReader.Slide;

import com.torbedor.iReader.DB.SPHelper;

/** PDF plugin state and the slide entry switch. */
public class SlideManager {

    private static final SlideManager INSTANCE = new SlideManager();

    public static SlideManager getInstance() {
        return INSTANCE;
    }

    public boolean needUpdatePdf() {
        return false;
    }

    public boolean isSlideEnabled() {
        return SPHelper.getInstance().getBoolean("slide_enabled", false);
    }
}
