package com.torbedor.iReader.Platform.msg.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * Latest content of each message channel, kept by channel id (e.g. "10" for the book city
 * window). An empty value means the channel has nothing to show.
 */
public class MsgChannelManager {
    private static final String PREFS = "msg_channel";
    private static final MsgChannelManager INSTANCE = new MsgChannelManager();

    public static MsgChannelManager getInstance() {
        return INSTANCE;
    }

    /** "" when the channel holds nothing. */
    public String getValue(String channelId) {
        return prefs().getString(channelId, "");
    }

    public void setValue(String channelId, String value) {
        prefs().edit().putString(channelId, value).apply();
    }

    /** Drops what the channel holds, so it is fetched afresh. */
    public void updateChannel(String channelId) {
        prefs().edit().remove(channelId).apply();
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
