/*
 * Runs on the application handler after a successful order HTTP response and requests the chapter
 * order through PreferenceStore, with AutoBuyCallback receiving the result.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

import epub.serialize.task.PreferenceStore;

import download.DownloadTaskManager;

import yb.BookBrowserPresenter;

public class OrderAutoBuyRunnable implements Runnable {

    public final OrderHttpListener listener;

    public OrderAutoBuyRunnable(OrderHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Orders in BookBrowserPresenter.orders are keyed by the book URL with the chapter index
        // appended, so index 12 gives the URL followed by "12".
        String tag = BookBrowserFragment.getBookUrl(listener.fragment) + listener.chapterIndex;
        ReadOrder ro = BookBrowserPresenter.orders.get(tag);
        if (ro != null) {
            FeePreInfo feePreInfo = ro.mFeePreInfo;
            // When the pre-fee info has auto-buy on, the download manager, its saved setting and
            // the book's mAutoOrder flag are all updated; the order below is requested either way.
            if (feePreInfo != null && feePreInfo.mAutoBuySwitch) {
                DownloadTaskManager.getInstance().setAutoOrder(listener.fragment.bookHolder.getBook().mBookID, true);
                DownloadTaskManager.saveAutoOrder(listener.fragment.bookHolder.getBook().mBookID, true);
                listener.fragment.bookHolder.getBook().mAutoOrder = 1;
            }
        }
        PreferenceStore.getInstance().requestOrder(listener.fragment.bookHolder.getBook().mBookID, listener.chapterIndex, new AutoBuyCallback(OrderAutoBuyRunnable.this), true);
    }
}
