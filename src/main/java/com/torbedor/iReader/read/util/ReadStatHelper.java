package com.torbedor.iReader.read.util;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/** Clicks and exposures of the read menu, sent as behaviour events. */
public class ReadStatHelper {

    /** A menu item was tapped. */
    public static void trackClick(String bookId, String item) {
        Map<String, String> map = base(bookId);
        map.put("item", item);
        BEvent.event("reading_menu_click", map);
    }

    /** A menu item was tapped; extra is a state that goes with it (e.g. the listening permission). */
    public static void trackClickWithExtra(String bookId, String item, String extra) {
        Map<String, String> map = base(bookId);
        map.put("item", item);
        map.put("extra", extra);
        BEvent.event("reading_menu_click", map);
    }

    /** A menu block came into sight; code is the block's position code. */
    public static void trackExposure(String code, String bookId, String block) {
        Map<String, String> map = base(bookId);
        map.put("code", code);
        map.put("block", block);
        BEvent.event("reading_menu_expose", map);
    }

    /** The read menu was opened or closed. */
    public static void trackEvent(String code, String bookId, String block) {
        Map<String, String> map = base(bookId);
        map.put("code", code);
        map.put("block", block);
        BEvent.event("reading_menu_event", map);
    }

    private static Map<String, String> base(String bookId) {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "reading");
        map.put("bid", bookId == null ? "" : bookId);
        return map;
    }
}
