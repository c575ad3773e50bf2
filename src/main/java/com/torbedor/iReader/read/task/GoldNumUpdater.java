/*
 * Posted by ReadTaskLoadCallback to the UI thread after tasks are stored. It passes today's coin
 * count to the reader callback and, when asked, refreshes the new-book bottom info. Nothing
 * happens without a callback.
 */
package com.torbedor.iReader.read.task;

class GoldNumUpdater implements Runnable {
    final ReadTaskLoadCallback loadCallback;
    final int goldNum;

    GoldNumUpdater(ReadTaskLoadCallback loadCallback, int goldNum) {
        this.loadCallback = loadCallback;
        this.goldNum = goldNum;
    }

    @Override
    public void run() {
        if (loadCallback.callback != null) {
            loadCallback.callback.updateGoldNum(goldNum);
            if (loadCallback.refreshNewBookBottom && loadCallback.manager.taskMap != null) {
                loadCallback.manager.updateNewBookBottomInfo(loadCallback.callback, loadCallback.bookId);
            }
        }
    }
}
