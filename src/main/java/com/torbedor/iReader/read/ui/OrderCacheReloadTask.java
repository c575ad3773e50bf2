/*
 * Clears the shared static order cache and reloads the orders for the book's current chapter
 * through the presenter. It reaches the fragment through AdWallRewardCallback's handler.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import yb.BookBrowserPresenter;

import java.util.HashMap;

class OrderCacheReloadTask implements Runnable {
    final AdWallRewardCallback owner;

    /**
     * Internal helper class constructor.
     * @param owner the callback that posted this task
     */
    OrderCacheReloadTask(AdWallRewardCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.orderCache;
        if (orderCache != null) {
            // Cleared first, so a key lookup such as the one in FeeOrderCheckTask finds no order
            // cached before the reload.
            orderCache.clear();
        }

        // The chapter index is read when the task runs, not when it was posted. mPresenter is cast
        // to BookBrowserPresenter.
        int chapterIndex = owner.handler.fragment.book.getChapterIndex();
        ((BookBrowserPresenter) owner.handler.fragment.mPresenter).loadOrders(
                String.valueOf(owner.handler.fragment.book.getItem().mBookID), chapterIndex);
    }
}
