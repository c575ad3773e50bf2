package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Remembers how the main screen was reached and which tab the user last chose, so the next
 * start can restore it. Sources: 1 shelf, 2 preferred home, 3 push, 4 other tab, 5 bookstore,
 * 6 third tab. The tab source is the marker the shelf resets to 1 after returning.
 */
public class TabSourceHelper {

    public static final String EXTRA_SOURCE = "tab_source";
    private static final String PREFS = "tab_source";

    private static int sTabSource = 1;

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setSource(int source) {
        prefs().edit().putInt("source", source).apply();
    }

    public static int getSource() {
        return prefs().getInt("source", 1);
    }

    /** 1 when the user prefers the shelf as home, 0 for the bookstore. */
    public static int getPreferredHome() {
        return prefs().getInt("preferred_home", 1);
    }

    public static void setPreferredHome(int home) {
        prefs().edit().putInt("preferred_home", home).apply();
    }

    public static void setTabSource(int source) {
        sTabSource = source;
    }

    public static int getTabSource() {
        return sTabSource;
    }

    /** Starts the main screen, telling it the stored source. */
    public static void openWithSource(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        intent.putExtra(EXTRA_SOURCE, getSource());
        activity.startActivity(intent);
    }

    /** Starts the main screen from a flow that replaced it (e.g. the first-run questions). */
    public static void launchIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        setTabSource(2);
        intent.putExtra(EXTRA_SOURCE, 2);
        activity.startActivity(intent);
        activity.finish();
    }
}
