package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

import fee.OrderHelper;

import order.OrderManager;

import presenter.BookBrowserPresenter;

/**
 * Runs on the application handler after a code-0 order response. Looks up the pending order for
 * this book and chapter.
 */
public class BookBrowserFragment$OrderHttpListener$OrderCheckTask
        implements Runnable {
    public final BookBrowserFragment$OrderHttpListener this$1;

    public BookBrowserFragment$OrderHttpListener$OrderCheckTask(BookBrowserFragment$OrderHttpListener
                                                                 listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        ReadOrder readOrder = BookBrowserPresenter.readOrders.get(
                BookBrowserFragment.getBookId3(this.this$1.fragment) + this.this$1.chapterIndex);
        // If the order carries the auto-buy switch, auto-buy is set in memory, persisted and
        // flagged on the book, all before the chapter is ordered.
        if ((readOrder != null) && (readOrder.mFeePreInfo != null) && (readOrder.mFeePreInfo.mAutoBuySwitch)) {
            OrderHelper.getInstance().setAutoBuy(this.this$1.fragment.bookManager.getBook().mBookID, true);
            OrderHelper.saveAutoBuy(this.this$1.fragment.bookManager.getBook().mBookID, true);
            this.this$1.fragment.bookManager.getBook().mAutoOrder = 1;
        }
        // Passes true, whereas the DRM dialog flow passes false.
        OrderManager.getInstance()
                .orderChapter(this.this$1.fragment.bookManager.getBook().mBookID, this.this$1.chapterIndex, new BookBrowserFragment$OrderHttpListener$OrderCheckTask$OrderBuyCallback(this), true);
    }
}
