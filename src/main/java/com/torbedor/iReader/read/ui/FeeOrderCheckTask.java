/*
 * Runs on the main handler after ReadOrderHttpListener gets an order response with code 0. It
 * looks up the cached order for the book and chapter. If that order's fee info has the auto-buy
 * switch on, it turns auto order on for the book. It then orders the chapter in every case.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import yb.BookBrowserPresenter;

class FeeOrderCheckTask implements Runnable {
    final ReadOrderHttpListener task;

    /**
     * Internal helper class constructor.
     * @param task the listener that received the order response
     */
    FeeOrderCheckTask(ReadOrderHttpListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        ReadOrder order;
        // The cache key is the book id followed directly by the chapter index, with no separator;
        // for example "123" and 4 give "1234".
        StringBuilder key = new StringBuilder();
        key.append(this.task.fragment.bookId);
        key.append(this.task.chapterIndex);
        order = BookBrowserPresenter.orderCache.get(key.toString());
        if(order != null) {
            FeePreInfo feePreInfo = order.mFeePreInfo;
            if(feePreInfo != null) {
                // Auto order is switched on in three places: the FeeManager instance, the static
                // auto-buy setting and the book item's mAutoOrder, which becomes 1.
                if(feePreInfo.getAutoBuySwitch()) {
                    FeeManager.getInstance().setAutoOrder(this.task.fragment.book.getItem().mBookID, true);
                    FeeManager.setAutoBuy(this.task.fragment.book.getItem().mBookID, true);
                    this.task.fragment.book.getItem().mAutoOrder = 1;
                }
            }
        }

        // Called whether or not a cached order or fee info was found, with false as the second
        // argument.
        this.task.fragment.orderChapter(this.task.chapterIndex, false);
    }
}
