package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import drm.DrmCallback;
import drm.DrmTask;

/**
 * Result of ordering from the DRM dialog. The progress dialog is hidden first, on both outcomes.
 */
public class BookBrowserFragment$DrmErrorListener$DrmBuyCallback
        implements DrmCallback {
    public final BookBrowserFragment$DrmErrorListener drmErrorListener;

    public BookBrowserFragment$DrmErrorListener$DrmBuyCallback(BookBrowserFragment$DrmErrorListener listener) {
        this.drmErrorListener = listener;
    }

    @Override
    public void onResult(DrmTask task, boolean success, Object obj) {
        APP.hideProgressDialog();
        if (success) {
            // If not on a DRM chapter, the whole book reloads. On a DRM chapter with a loaded
            // book, read state is applied for the bought chapter.
            if (!BookBrowserFragment.isDrmChapter(this.drmErrorListener.fragment)) {
                BookBrowserFragment.reloadBook(this.drmErrorListener.fragment);
            } else if ((this.drmErrorListener.fragment.bookManager != null) && (this.drmErrorListener.fragment.bookManager.getBook() != null)) {
                BookBrowserFragment.applyReadState(this.drmErrorListener.fragment, this.drmErrorListener.fragment.bookManager.getBook().mBookID, this.drmErrorListener.drmInfo.chapterId, true);
            } else {
                // Without a book manager or book, a fixed marker string is set as chapter id. Buy
                // state and the fee refresh then use the ids from drmInfo.
                BookBrowserFragment.setChapterId(this.drmErrorListener.fragment, "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder");
                BookBrowserFragment.applyBuyState(this.drmErrorListener.fragment, this.drmErrorListener.drmInfo.bookId, this.drmErrorListener.drmInfo.chapterId, false);
                this.drmErrorListener.fragment.refreshChapterFee(this.drmErrorListener.drmInfo.chapterId);
            }
        } else {
            // Failure stops auto scroll and reports the chapter download as failed.
            this.drmErrorListener.fragment.layoutCore.onStopAutoScroll();
            this.drmErrorListener.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}
