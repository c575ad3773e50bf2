/*
 * Runnable that leaves the reader from the menu bar and may then log a failed launch event. It
 * closes the browser when ChapterRecBookManager asks for the record book to be opened, and
 * otherwise finishes the fragment.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class ExitRecordTask implements Runnable {
    final MenuBarListener menuBar;

    ExitRecordTask(MenuBarListener menuBar) {
        this.menuBar = menuBar;
    }

    @Override
    public void run() {
        BookBrowserFragment f = menuBar.task.fragment;
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            f.closeBrowser();
        } else {
            f.finish();
        }
        // Reported only when ads are not blocked and the fragment is on the toufang channel.
        if (!f.isAdBlocked && f.isToufangChannel()) {
            String bookId = f.bookId + "";
            String task = "task_toufang_engineiniti_req";
            String eventCode = "fail";
            String reason = "eng5";
            int errType = 6;
            Map<String, String> extMap = new HashMap<>();
            // is_download_book is "true" only when attachEndMillis is positive; zero or a negative
            // value gives "false".
            if (IreaderApplication.attachEndMillis > 0) {
                extMap.put("is_download_book", "true");
            } else {
                extMap.put("is_download_book", "false");
            }
            SensorsDataHelper.trackLaunch(task,
                    errType,
                    eventCode,
                    reason,
                    bookId,
                    extMap);
        }
    }
}
