/*
 * Handles the result of an order for a DRM-blocked chapter described by a DrmErrorListener, hiding
 * the progress dialog first. On success a non-interactive fragment reopens the book, while an
 * interactive one opens the ordered chapter. On failure auto-scroll stops and the layout core is
 * told the chapter download did not finish.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import order.OrderCallback;
import order.OrderTask;

public class DrmOrderCallback implements OrderCallback {

    public final DrmErrorListener listener;

    public DrmOrderCallback(DrmErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(OrderTask task, boolean success, Object origin) {
        APP.hideProgressDialog();

        if (success) {
            if (!BookBrowserFragment.isInteractive(listener.fragment)) {
                BookBrowserFragment.reopenBook(listener.fragment);
            } else {
                // The null checks guard the book ID lookup; with no loaded book, the fallback
                // shows a fee message, opens the chapter using the book ID from drmInfo and
                // reloads its fee.
                if (listener.fragment.bookHolder != null && listener.fragment.bookHolder.getBook() != null) {
                    BookBrowserFragment.openOrderedChapter(listener.fragment, listener.fragment.bookHolder.getBook().mBookID, listener.drmInfo.chapterId, true);
                } else {
                    BookBrowserFragment.buildFeeMessage(listener.fragment, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                    BookBrowserFragment.openDrmChapter(listener.fragment, listener.drmInfo.bookId, listener.drmInfo.chapterId, false);
                    listener.fragment.reloadFee(listener.drmInfo.chapterId);
                }
            }
        } else {
            listener.fragment.layoutCore.onStopAutoScroll();
            listener.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}
