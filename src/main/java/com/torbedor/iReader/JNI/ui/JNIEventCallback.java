package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * Calls from the layout core back to the reader screen. Every call has a default, so a reader
 * implements only what it handles. Page ad slots are filled through JNIAdItemCallback.
 */
public interface JNIEventCallback extends JNIAdItemCallback {

    /** Page events passed to onPageEventChange. */
    enum EventType {
        EventTypeShow(1),
        EventTypeHide(2);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    /** A page was shown or hidden: chapter nCPI, page curPage of pageCount. */
    default void onPageEventChange(int pageEventCode, int bookType, int nCPI, int curPage, int pageCount) {
    }

    default JNIAdItem onLoadPageAdItem(int adItemType, int nCPI, int curpage, int pageCount, RectF rcItem,
                                       RectF scaleParam, int adItem, boolean fristPage) {
        return null;
    }

    default JNIAdItem[] onLoadPagePatchAdItem(int bookType, int nCPI, int curPage, int pageCount,
                                              boolean isChapFistPage, boolean isChapLastPage) {
        return null;
    }

    default JNIHtmlItem onLoadFeeHtml(int chapterId) {
        return null;
    }

    default JNIHtmlItem onLoadPageAdHtml(int bookID, int chapID, RectF rectScreen, RectF outRectPic, int adType,
                                         boolean canCall) {
        return null;
    }

    default JNIHtmlItem onLoadPagePatchHtml(int bookID, int chapID, boolean isUC, boolean canLoadWebView) {
        return null;
    }

    default String onLoadInformationIdeaCountEvent(int chapterId, float percent, int nCPI, float chapPercent) {
        return null;
    }
}
