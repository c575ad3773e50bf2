package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * Statistics of the reading page's "more" menu (top menu bar). Used as ReadMoreStat.INSTANCE.
 */
public class ReadMoreStat {

    public static final ReadMoreStat INSTANCE = new ReadMoreStat();

    private ReadMoreStat() {
    }

    /** A button of the "more" menu was tapped; position names the menu, button the entry. */
    public void trackMoreMenuClick(String bookId, String bookName, String chapterIndex, String chapterName,
                                   String position, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.BLOCK, "阅读页菜单");
            json.put(SensorsDataHelper.POSITION, position);
            json.put(SensorsDataHelper.CONTENT, button);
            json.put(SensorsDataHelper.ITEM_ID, bookId);
            json.put("item_name", bookName);
            json.put(SensorsDataHelper.CHAPTERS_ID, chapterIndex);
            json.put("chapters_name", chapterName);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.CLICK_ITEM_EVENT, json);
        } catch (Exception e) {
            // statistics must not break the menu
        }
    }
}
