package com.torbedor.iReader.JNI.ui;

import java.util.List;

/**
 * Gives the layout core the patches and ad items it appends after a chapter.
 */
public interface JNIChapterPatchLoadCallback {
    List<JNIChapterPatchItem> loadChapterFooter(int index);

    JNIAdItem[] loadChapterFooterAdItem(int index);
}
