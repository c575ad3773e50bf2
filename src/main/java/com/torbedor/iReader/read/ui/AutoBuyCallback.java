/*
 * Receives the result of an order request started by OrderAutoBuyRunnable, hides the progress
 * dialog and sends one of two app messages, both carrying the chapter index of the originating
 * OrderHttpListener.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;

import order.OrderCallback;
import order.OrderTask;

public class AutoBuyCallback implements OrderCallback {

    public final OrderAutoBuyRunnable runnable;

    public AutoBuyCallback(OrderAutoBuyRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void update(OrderTask task, boolean success, Object origin) {
        APP.hideProgressDialog();
        if (success) {
            runnable.listener.fragment.isPaused = true;
            APP.sendMessage(90073, runnable.listener.chapterIndex);
        } else {
            // Unlike the success message, the failure message also carries the loaded book's ID.
            APP.sendMessage(90072, runnable.listener.fragment.bookHolder.getBook().mBookID, runnable.listener.chapterIndex);
        }
    }
}
