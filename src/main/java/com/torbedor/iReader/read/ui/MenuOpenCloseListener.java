/*
 * Reacts to the read menu bar opening and closing: a close may show the TTS double-click tips, and
 * an open clears the book-end ad flag and logs that the menu was shown.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadStatHelper;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class MenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final ShowReadMenuTask task;

    MenuOpenCloseListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void menuClose(int duration) {
        // Tips are shown only while no tips object exists.
        if (task.fragment.ttsDoubleClickTips == null) {
            task.fragment.showTtsDoubleClickTips();
        }
    }

    @Override
    public void menuOpen(int duration) {
        if (task.fragment.hasBookEndAd) {
            task.fragment.hasBookEndAd = false;
        }
        ReadStatHelper.trackEvent("19-202-300-401-501-e", task.fragment.getBookIdString(), "reading_set");
        // The task's label is passed along with the menu-shown event.
        task.fragment.trackReadMenuShown(task.label);
    }
}
