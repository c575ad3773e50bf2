/*
 * Builds bookshelf and reader event maps and routes them to BEvent. Book item clicks, reader
 * behaviour and real-time shelf events go through BEvent.clickEvent, which uploads at once when
 * upload is on and queues otherwise. Non-real-time shelf events and page opens are counting events
 * that wait for the next batch. The shelf style in sListStyle is the one piece of shared state,
 * read by the overloads that take no style argument. The screen-size helpers read the app
 * context's display metrics on every call.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookshelf and reader behaviour events. Shelf events carry the current shelf style (list or
 * grid), which the shelf keeps up to date through updateShelfStyle.
 */
public class BehaviorTracker {

    static final String EVENT_SHELF = "behavior_shelf";
    static final String EVENT_PAGE_OPEN = "behavior_page_open";

    /**
     * Volatile, so a style set on one thread is seen by trackers on others. It starts false, so
     * events report grid until updateShelfStyle is called.
     */
    private static volatile boolean sListStyle;

    public static void updateShelfStyle(boolean listStyle) {
        sListStyle = listStyle;
    }

    public static void trackClick(String button) {
        // Uses the stored style and an empty name, and always waits for the next batch.
        trackEvent(button, "", sListStyle, false);
    }

    /**
     * The style passed in wins over the stored one.
     */
    public static void trackClick(String button, String name, boolean listStyle, boolean realTime) {
        trackEvent(button, name, listStyle, realTime);
    }

    public static void trackEvent(String type, String name, boolean realTime) {
        trackEvent(type, name, sListStyle, realTime);
    }

    /** realTime events are uploaded at once, the others with the next batch. */
    public static void trackEvent(String type, String name, boolean listStyle, boolean realTime) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("cli_res_type", type);
        params.put("cli_res_name", name);
        params.put("shelf_style", listStyle ? "list" : "grid");
        // Example: trackEvent("search", "", true, false) queues a behavior_shelf event with
        // shelf_style list; with realTime true it would be a click event.
        if (realTime) {
            BEvent.clickEvent(params, true, null);
        } else {
            BEvent.event(EVENT_SHELF, params);
        }
    }

    /**
     * Always real time, and the only shelf event that adds the book's id as cli_res_id.
     */
    public static void trackBookItem(String bookId, String bookName, boolean listStyle) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "bookshelf");
        params.put("cli_res_type", "book");
        params.put("cli_res_id", bookId);
        params.put("cli_res_name", bookName);
        params.put("shelf_style", listStyle ? "list" : "grid");
        BEvent.clickEvent(params, true, null);
    }

    public static void trackPageOpen(String page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        BEvent.event(EVENT_PAGE_OPEN, params);
    }

    /** A click in the reader or its catalog; ext may be null. */
    public static void trackBehavior(String pageType, String pageName, String pageKey, String resType, String resName,
                                     String blockType, String blockName, Map<String, String> ext) {
        Map<String, String> params = new HashMap<>();
        // ext goes in first, so the fixed fields below overwrite any key of the same name in it.
        if (ext != null) {
            params.putAll(ext);
        }
        params.put("page_type", pageType);
        params.put("page_name", pageName);
        params.put("page_key", pageKey);
        params.put("cli_res_type", resType);
        params.put("cli_res_name", resName);
        params.put("block_type", blockType);
        params.put("block_name", blockName);
        BEvent.clickEvent(params, true, null);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        // Sizes are in pixels, taken from the metrics of the app context's resources.
        Context context = BEvent.getAppContext();
        return context.getResources().getDisplayMetrics();
    }
}
