/*
 * Top-menu action for writing a chapter review: checks login and then downloads for the current
 * real chapter id, then logs the operation.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class WriteReviewAction implements Runnable {
    final MenuBarListener menuBar;

    WriteReviewAction(MenuBarListener menuBar) {
        this.menuBar = menuBar;
    }

    @Override
    public void run() {
        BookBrowserFragment f = menuBar.task.fragment;
        f.checkLoginThenDownload(f.getRealChapterId());
        SensorsDataHelper.trackOperationWhileReading(f.getBookIdString(), "book", "顶部菜单操作", "写章评");
    }
}
