/*
 * Turns user actions into behaviour events for BEvent. Every public method builds a fresh string
 * map and ends in BEvent.event, so none of these events is uploaded in real time: each waits in
 * BEvent's pending queue for the next batch, sent when the app goes to the background or upload is
 * enabled. The action methods all funnel into collect. The phone-state and rest-reminder methods
 * share two private builders that differ only in their event id and keys.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/**
 * Records user actions (shelf clicks, login state, phone-state permission steps, rest reminder)
 * as behaviour events through BEvent.
 */
public class BehaviorCollector {

    /**
     * Each id names one kind of event; the keys it carries are set by the method that sends it.
     */
    static final String EVENT_ACTION = "behavior_action";
    static final String EVENT_PHONE_STATE = "behavior_phone_state";
    static final String EVENT_LOGIN_STATE = "behavior_login_state";
    static final String EVENT_PERMISSION_STATE = "behavior_permission_state";
    static final String EVENT_REST_MINDER = "behavior_rest_minder";

    /** One action: what was done, on which resource, and where. */
    public static void collect(String action, String resId, String resName, String pageKey, String pos, String from) {
        // Null arguments are stored as null values, which HashMap accepts; BEvent keeps its own
        // copy of the map.
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("res_id", resId);
        params.put("res_name", resName);
        params.put("page_key", pageKey);
        params.put("pos", pos);
        params.put("from", from);
        BEvent.event(EVENT_ACTION, params);
    }

    /**
     * Another name for collect that sends the same behavior_action event.
     */
    public static void onEvent(String action, String resId, String resName, String pageKey, String pos, String from) {
        collect(action, resId, resName, pageKey, pos, from);
    }

    /**
     * Another name for collect that sends the same behavior_action event.
     */
    public static void record(String action, String resId, String resName, String pageKey, String pos, String from) {
        collect(action, resId, resName, pageKey, pos, from);
    }

    /** A book opened from the shelf. */
    public static void record(String bookId, String bookName) {
        // Example: record("12", "Title") sends action open_book, res_id 12, res_name Title, empty
        // page_key and pos, and from bookshelf.
        collect("open_book", bookId, bookName, "", "", "bookshelf");
    }

    public static void trackLoginState(boolean isLogin) {
        Map<String, String> params = new HashMap<>();
        params.put("state", isLogin ? "login" : "logout");
        BEvent.event(EVENT_LOGIN_STATE, params);
    }

    /** Result of the startup permission step. */
    public static void onStateChanged(boolean result) {
        Map<String, String> params = new HashMap<>();
        // The result is sent as a string flag: true gives "1", false gives "0".
        params.put("result", result ? "1" : "0");
        BEvent.event(EVENT_PERMISSION_STATE, params);
    }

    public static void onPhoneStateRequest() {
        phoneState("request");
    }

    public static void onPhoneStateResult(boolean granted) {
        phoneState(granted ? "granted" : "denied");
    }

    public static void reportPhoneStateRationale() {
        phoneState("rationale");
    }

    /**
     * Sends the same granted or denied step as onPhoneStateResult.
     */
    public static void reportPhoneStateResult(boolean granted) {
        onPhoneStateResult(granted);
    }

    public static void trackRestMinderExposure(String bookName, String bookId) {
        // Passes a null noRemind, so the show event carries no no_remind key.
        restMinder("show", bookName, bookId, null);
    }

    /** noRemind is "1" when "don't remind again" was checked, else "2". */
    public static void trackRestMinderClick(String bookName, String bookId, String noRemind) {
        restMinder("click", bookName, bookId, noRemind);
    }

    private static void phoneState(String step) {
        Map<String, String> params = new HashMap<>();
        params.put("step", step);
        BEvent.event(EVENT_PHONE_STATE, params);
    }

    private static void restMinder(String action, String bookName, String bookId, String noRemind) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("book_name", bookName);
        params.put("book_id", bookId);
        // Only click events carry no_remind.
        if (noRemind != null) {
            params.put("no_remind", noRemind);
        }
        BEvent.event(EVENT_REST_MINDER, params);
    }
}
