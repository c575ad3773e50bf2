package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Unread message counts and the community tip timing (per message type, e.g. "community"), kept
 * in preferences so they survive a restart.
 */
public class PushHelper {
    private static final String PREFS = "push_helper";
    private static final String KEY_MINE_COUNT = "mine_count";
    private static final String KEY_COMMUNITY_COUNT = "community_count";
    private static final String KEY_PUSH_SWITCH = "push_switch";
    /** A tip is shown at most once a day. */
    public static final long TIP_INTERVAL = 24L * 60 * 60 * 1000;

    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasUnread() {
        return prefs().getInt(KEY_MINE_COUNT, 0) > 0;
    }

    public void setMineCount(int count) {
        prefs().edit().putInt(KEY_MINE_COUNT, count).apply();
    }

    public void setCommunityCount(int count) {
        prefs().edit().putInt(KEY_COMMUNITY_COUNT, count).apply();
    }

    /** Unread messages of the type ("community"). */
    public int getTipCount(String type) {
        return prefs().getInt(type + "_count", 0);
    }

    /** Time of the newest message of the type, 0 when none. */
    public long getPageTime(String type) {
        return prefs().getLong(type + "_page_time", 0);
    }

    public long getLastTipTime(String type) {
        return prefs().getLong(type + "_last_tip_time", 0);
    }

    public void setLastTipTime(long time, String type) {
        prefs().edit().putLong(type + "_last_tip_time", time).apply();
    }

    /** Page time of the messages last tipped. */
    public long getLastPageTime(String type) {
        return prefs().getLong(type + "_last_page_time", 0);
    }

    public void setLastPageTime(long time, String type) {
        prefs().edit().putLong(type + "_last_page_time", time).apply();
    }

    public long getTipInterval() {
        return TIP_INTERVAL;
    }

    /** Records the push switch state (0 off, 1 on). */
    public void updatePushSwitch(int state) {
        prefs().edit().putInt(KEY_PUSH_SWITCH, state).apply();
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
