package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * Ad item bound to one chapter, so its view can be found again when the page is shown.
 */
public class JNIAdItemLifeCycle extends JNIAdItem {
    private int chapterIndex = -100;

    public JNIAdItemLifeCycle() {
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
