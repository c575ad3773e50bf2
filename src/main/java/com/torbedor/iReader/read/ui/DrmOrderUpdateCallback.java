/*
 * Receives the result of the chapter download started by DrmErrorListener's buy path. It hides the
 * progress dialog that listener showed, then on success reopens or refreshes the bought chapter.
 * On failure it stops auto scroll and reports a failed chapter download to the layout core.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;

import download.DownloadResult;
import download.DownloadCallback;

class DrmOrderUpdateCallback implements DownloadCallback {
    final DrmErrorListener owner;

    /**
     * Internal helper class constructor.
     * @param owner the listener that started the chapter download
     */
    DrmOrderUpdateCallback(DrmErrorListener owner) {
        this.owner = owner;
    }

    @Override
    public void update(DownloadResult result, boolean success, Object extra) {
        // Hidden first, on success and failure alike, so the loading dialog never stays up after
        // the download returns.
        APP.hideProgressDialog();
        if(success) {
            // Books that are not serialized epubs only need their pending chapter cleared.
            if(!this.owner.fragment.isSerializedEpub) {
                this.owner.fragment.clearPendingChapter();
            }
            else {
                // Without a book item the chapter is opened from drmInfo's ids, after drmErrorLog
                // is set, and then refreshed by chapter id.
                if(this.owner.fragment.book == null || this.owner.fragment.book.getItem() == null) {
                    this.owner.fragment.drmErrorLog = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                    BookBrowserFragment fragment = this.owner.fragment;
                    DrmResultInfo info = this.owner.drmInfo;
                    fragment.openDrmChapter(info.bookId, info.chapterId, false);
                    this.owner.fragment.refreshChapter(this.owner.drmInfo.chapterId);
                }
                else {
                    // With a book item the book is reopened by its item id and the DRM chapter,
                    // with the flag set to true.
                    this.owner.fragment.openBookWithDrm(this.owner.fragment.book.getItem().mBookID, this.owner.drmInfo.chapterId, true);
                }
            }
        }
        else {
            // Auto scroll is stopped before the layout core is told the chapter download finished
            // unsuccessfully.
            this.owner.fragment.layoutCore.onStopAutoScroll();
            this.owner.fragment.layoutCore.notifyDownLoadChapFinish(false);
        }
    }
}
