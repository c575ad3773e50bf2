/*
 * Routes taps on the reading menu's items to the fragment reached through the ShowReadMenuTask.
 * Each handled item id triggers one fragment action, and most also send statistics events. Opening
 * the catalog is deferred: DirectoryRunnable is posted on the fragment's handler, so its tracking
 * calls and showCatalog run 200 ms after the navigation bar is closed.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadStatHelper;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class MenuItemClickListener implements IWindowMenu {
   final ShowReadMenuTask task;

   MenuItemClickListener(ShowReadMenuTask task) {
      this.task = task;
   }

   @Override
   public void onClickItem(MenuItem item, View view) {
      // A null item is ignored, and ids other than 1, 3, 5, 6, 7, 9 and 14 reach the empty
      // default.
      if (item == null) {
         return;
      }

      switch(item.mId) {
      case 1:
         this.task.fragment.trackClickItem("负一屏", "设置");
         ReadStatHelper.trackClick(this.task.fragment.getBookIdString(), "setting");
         SensorsDataHelper.trackOperationWhileReading(this.task.fragment.getBookIdString(), "book", "阅读器操作", "阅读设置");
         this.task.fragment.showReadMenuSetting();
         break;
      case 3:
         // Only records the tap; nothing else happens for this id.
         SensorsDataHelper.trackClickReadingItem(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentChapterIndex2(), "亮度点击");
         break;
      case 5:
         SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
         // The runnable keeps this listener, and through it the task, until the handler runs it.
         this.task.fragment.getHandler().postDelayed(new MenuItemClickListener.DirectoryRunnable(this), 200L);
         break;
      case 6:
         this.task.fragment.showReadProgress();
         break;
      case 7:
         this.task.fragment.openAutoScroll();
         break;
      case 9:
         this.task.fragment.toggleOrientation();
         break;
      case 14:
         this.task.fragment.toggleNightMode();
         SensorsDataHelper.trackClickReadingItem(this.task.fragment.getBookIdString(), this.task.fragment.getCurrentChapterIndex2(), "日/夜间");
      default:
      }
   }

   @Override
   public void onLongClickItem(MenuItem item, View view) {
   }

    public static class DirectoryRunnable implements Runnable {
       final MenuItemClickListener listener;

       DirectoryRunnable(MenuItemClickListener listener) {
          this.listener = listener;
       }

       @Override
       public void run() {
          // Sends the same three kinds of tracking call as the settings item, with catalog labels,
          // then shows the catalog with false.
          this.listener.task.fragment.trackClickItem("负一屏", "目录");
          ReadStatHelper.trackClick(this.listener.task.fragment.getBookIdString(), "directory");
          SensorsDataHelper.trackOperationWhileReading(this.listener.task.fragment.getBookIdString(), "book", "阅读器操作", "目录");
          this.listener.task.fragment.showCatalog(false);
       }
    }
}
