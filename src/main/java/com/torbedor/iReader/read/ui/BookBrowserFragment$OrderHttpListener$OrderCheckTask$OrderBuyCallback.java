package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import drm.DrmCallback;
import drm.DrmTask;

/**
 * Ends the order flow. The dialog is hidden on both outcomes.
 */
public class BookBrowserFragment$OrderHttpListener$OrderCheckTask$OrderBuyCallback
        implements DrmCallback {
    public final BookBrowserFragment$OrderHttpListener$OrderCheckTask this$2;

    public BookBrowserFragment$OrderHttpListener$OrderCheckTask$OrderBuyCallback(BookBrowserFragment$OrderHttpListener$OrderCheckTask task) {
        this.this$2 = task;
    }

    @Override
    public void onResult(DrmTask task, boolean success, Object data) {
        APP.hideProgressDialog();
        // On success the fragment is marked finishing and 90073 is sent with the chapter index. On
        // failure 90072 is sent with book id and chapter index.
        if (success) {
            this.this$2.this$1.fragment.finishing = true;
            APP.sendMessage(90073, Integer.valueOf(this.this$2.this$1.chapterIndex));
        } else {
            APP.sendMessage(90072, this.this$2.this$1.fragment.bookManager.getBook().mBookID, this.this$2.this$1
                            .chapterIndex
            );
        }
    }
}
