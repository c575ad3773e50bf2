/*
 * As each menu bar item's view is shown, decides whether its red-point marker is visible: item 4
 * shows it while the current book's red-point count is above zero, item 9 by a stored flag, and
 * other ids are left untouched.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class RedPointViewListener implements WindowMenu_Bar.IRedPointListener {
   final ShowReadMenuTask task;

   RedPointViewListener(ShowReadMenuTask task) {
      this.task = task;
   }

   @Override
   public void onViewShow(int menuId, View view) {
      switch(menuId) {
      case 4:
         if (ReadMenuPopup.getRedPointCount(this.task.fragment.getBookId2()) > 0) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            view.setVisibility(0);
         } else {
            view.setVisibility(8);
         }
         break;
      case 9:
         // Shown until the listen button has been clicked once
         if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
            view.setVisibility(0);
         } else {
            view.setVisibility(8);
         }
      default:
      }
   }
}
