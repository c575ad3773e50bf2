package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ReadStatHelper;

/**
 * Posted 200 ms after the directory item is clicked; records the click in three trackers, then
 * opens the catalog.
 */
class BookBrowserFragment$ShowReadMenuTask$MenuItemClickListener$DirectoryRunnable implements Runnable {
   final BookBrowserFragment$ShowReadMenuTask$MenuItemClickListener listener;

   BookBrowserFragment$ShowReadMenuTask$MenuItemClickListener$DirectoryRunnable(BookBrowserFragment$ShowReadMenuTask$MenuItemClickListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      this.listener.task.fragment.trackClickItem("负一屏", "目录");
      ReadStatHelper.trackClick(this.listener.task.fragment.getBookIdString(), "directory");
      SensorsDataHelper.trackReaderOperation(this.listener.task.fragment.getBookIdString(), "book", "阅读器操作", "目录");
      this.listener.task.fragment.showCatalog(false);
   }
}
