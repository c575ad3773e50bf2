/*
 * Keeps three live channel lists in channelMap, which callers get by reference and which are only
 * ever refilled in place. The singleton applies the cached backend answer at construction and then
 * always requests a fresh one; each answer passes through finish on the main thread, is cached,
 * merged with the editor layout in apply, and announced by notifyChanged. saveChannelData stores
 * the editor layout and swaps it in while reusing the existing Channel objects. currentTab tracks
 * the shown tab for the index lookups.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.ChannelListCodec;

/**
 * The book library's channels, under "channel_my" (the tabs), "channel_more" (offered in the
 * editor) and "channel_activity" (promotion channels). They come from the backend
 * (GET {URL_BASE}/api/bookstore/channels?prefer= -> {"code":0,"body":{"refreshKey","my":[..],
 * "more":[..],"activity":[..]}}, channel = {"id","name","url","editable","tag"}); the last answer
 * is kept for the next start. A layout saved in the channel editor wins over the backend's order
 * and survives restarts. Fresh channels are announced with the library's refresh broadcast.
 */
public class ChannelManager {

    public static final String KEY_MY = "channel_my";
    public static final String KEY_MORE = "channel_more";
    public static final String KEY_ACTIVITY = "channel_activity";
    /** The broadcast BookLibraryFragment rebuilds its tabs on. */
    public static final String ACTION_REFRESH = "com.torbedor.iReader.dj.guidePreference";

    /**
     * The last good backend body as JSON text, so tabs can be built at startup before the network
     * answers.
     */
    private static final String SP_NET_DATA = "sp_key_channel_net_data";
    /**
     * The editor layout as JSON; while it exists, isDefaultChannels is false and apply takes its
     * saved-layout branch.
     */
    private static final String SP_SAVE_DATA = "sp_key_channel_save_data";
    private static final String SP_USER_PREFER = "sp_key_channel_user_prefer";

    /** True while the user has not changed the layout in the editor. */
    public static boolean isDefaultChannels = true;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ChannelManager sInstance;

    /**
     * The three lists are created once in the constructor and then only cleared and refilled by
     * replace, so references taken from getChannelMap stay current.
     */
    private final Map<String, ArrayList<Channel>> channelMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps its previous value when an answer carries no "refreshKey".
     */
    private String refreshKey = "";
    private String currentTab = "";
    /**
     * Set when a request starts and cleared in finish's main-thread runnable, after an answer or
     * an error.
     */
    private boolean refreshing;

    public static ChannelManager getInstance() {
        if (sInstance == null) {
            synchronized (ChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new ChannelManager();
                }
            }
        }
        return sInstance;
    }

    private ChannelManager() {
        channelMap.put(KEY_MY, new ArrayList<Channel>());
        channelMap.put(KEY_MORE, new ArrayList<Channel>());
        channelMap.put(KEY_ACTIVITY, new ArrayList<Channel>());
        // The layout counts as default exactly when nothing is stored under SP_SAVE_DATA.
        isDefaultChannels = TextUtils.isEmpty(SPHelper.getInstance().getString(SP_SAVE_DATA, ""));
        String cached = SPHelper.getInstance().getString(SP_NET_DATA, "");
        // The cached body is applied so tabs exist right away; unreadable JSON is ignored and
        // leaves the lists empty until the network answers.
        if (!TextUtils.isEmpty(cached)) {
            try {
                apply(new JSONObject(cached));
            } catch (Exception ignored) {
            }
        }
        // Every construction starts a request with the saved preference, even when a cache was
        // just applied.
        refreshChannels(null, null);
    }

    public Map<String, ArrayList<Channel>> getChannelMap() {
        return channelMap;
    }

    public String getRefreshKey() {
        return refreshKey;
    }

    /** Id of the tab shown last; "" before any. */
    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String channelId) {
        currentTab = channelId == null ? "" : channelId;
    }

    public int getCurrentChannelIndex() {
        int index = indexOf(channelMap.get(KEY_MY), currentTab);
        // An empty or unknown currentTab gives -1 from indexOf, which becomes 0, the first tab.
        return Math.max(index, 0);
    }

    /** Position of channel key (its id) among the tabs; the current tab's when it isn't one. */
    public int getChannelIndexByKey(String key) {
        int index = indexOf(channelMap.get(KEY_MY), key);
        if (index < 0) {
            return getCurrentChannelIndex();
        }
        // A key that is found also becomes the current tab as a side effect.
        currentTab = key;
        return index;
    }

    private static int indexOf(List<Channel> list, String id) {
        // Ids are compared with equals, and a null or empty id never matches.
        if (list == null || TextUtils.isEmpty(id)) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) return i;
        }
        return -1;
    }

    /** Keeps the reading preference picked in the guide; channels are asked for again with it. */
    public void saveUserPrefer(String prefer) {
        // An unchanged preference triggers no new request.
        if (TextUtils.equals(prefer, SPHelper.getInstance().getString(SP_USER_PREFER, ""))) {
            return;
        }
        SPHelper.getInstance().setString(SP_USER_PREFER, prefer);
        refreshChannels(prefer, null);
    }

    /**
     * Asks the backend for the channels (with prefer, or the saved preference when null). done
     * runs on the main thread once the answer is applied, also when it failed.
     */
    public void refreshChannels(String prefer, final Runnable done) {
        // null means the stored preference, which is "" when none was ever saved.
        if (prefer == null) {
            prefer = SPHelper.getInstance().getString(SP_USER_PREFER, "");
        }
        refreshing = true;
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Errors and rejected answers both reach finish with a null body, so done still
                // runs while the lists and the cache stay as they were.
                if (type == HttpEvent.EVENT_ERROR) {
                    finish(null, done);
                } else if (type == HttpEvent.EVENT_STRING) {
                    JSONObject body = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // Only code 0 counts as success; a missing code defaults to -1, and a
                        // missing "body" also leaves body null.
                        if (json.optInt("code", -1) == 0) {
                            body = json.optJSONObject("body");
                        }
                    } catch (Exception ignored) {
                    }
                    finish(body, done);
                }
            }
        });
        // Uri.encode percent-escapes the preference, so a space in it is sent as %20.
        http.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/bookstore/channels?prefer=" + android.net.Uri.encode(prefer)));
    }

    private void finish(final JSONObject body, final Runnable done) {
        // The lists, the flag and the callback are touched on the main thread, where the tab views
        // read them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (body != null) {
                    // The raw body is cached before apply, so the next start rebuilds the lists
                    // from this same answer.
                    SPHelper.getInstance().setString(SP_NET_DATA, body.toString());
                    apply(body);
                    notifyChanged();
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Builds the three lists from a backend body, in the user's saved layout when there is one. */
    private void apply(JSONObject body) {
        // Channel equality is by id, so every contains check below and in addMissing matches
        // channels by id.
        refreshKey = body.optString("refreshKey", refreshKey);
        ArrayList<Channel> netMy = parse(body.optJSONArray("my"));
        ArrayList<Channel> netMore = parse(body.optJSONArray("more"));
        ArrayList<Channel> activity = parse(body.optJSONArray("activity"));

        // all is the union of my, then more, then activity, each id keeping its first occurrence;
        // it is the pool for saved ids and for the more list.
        ArrayList<Channel> all = new ArrayList<>(netMy);
        addMissing(all, netMore);
        addMissing(all, activity);

        ArrayList<Channel> my = new ArrayList<>();
        ArrayList<Channel> more = new ArrayList<>();
        ChannelSaveData saved = loadSaveData();
        // Without a saved layout, the tabs are the backend's my list with any activity channels it
        // lacks appended.
        if (saved == null) {
            my.addAll(netMy);
            addMissing(my, activity);
        } else {
            // Saved ids restore the user's order; an id the backend no longer sends is not in all
            // and is dropped.
            for (String id : ChannelListCodec.decodeIds(saved.myChannelIds)) {
                Channel channel = find(all, id);
                if (channel != null && !my.contains(channel)) my.add(channel);
            }
            // fixed channels always stay among the tabs, at the backend's place
            for (int i = 0; i < netMy.size(); i++) {
                Channel channel = netMy.get(i);
                // Example: backend my [A fixed, B, C] with saved ids [C, B] gives [C, B]; A then
                // goes in at min(0, 2) = 0, giving [A, C, B].
                if (!channel.isEditable && !my.contains(channel)) my.add(Math.min(i, my.size()), channel);
            }
            // channels the user never saw come as tabs; ones moved down stay down
            ArrayList<Channel> savedMore = ChannelListCodec.decode(saved.moreChannels);
            // Continuing the example: a new backend channel D that is not in the saved more list
            // is appended, giving [A, C, B, D].
            for (Channel channel : netMy) {
                if (!my.contains(channel) && !savedMore.contains(channel)) my.add(channel);
            }
        }
        // more ends up as every known channel that is not a tab, activity channels included, in
        // the order of all.
        for (Channel channel : all) {
            if (!my.contains(channel)) more.add(channel);
        }
        replace(KEY_MY, my);
        replace(KEY_MORE, more);
        // The activity list is always the backend's as parsed, whatever the saved layout says.
        replace(KEY_ACTIVITY, activity);
    }

    private void replace(String key, ArrayList<Channel> list) {
        ArrayList<Channel> target = channelMap.get(key);
        // Clearing and refilling, rather than putting a new list, keeps the list objects held by
        // callers valid.
        target.clear();
        target.addAll(list);
    }

    private static ArrayList<Channel> parse(JSONArray array) {
        ArrayList<Channel> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Channel channel = ChannelListCodec.decode(array.optJSONObject(i));
                // Entries that fail to decode are skipped, and a repeated id keeps only its first
                // entry.
                if (channel != null && !list.contains(channel)) list.add(channel);
            }
        }
        return list;
    }

    private static void addMissing(List<Channel> to, List<Channel> from) {
        for (Channel channel : from) {
            if (!to.contains(channel)) to.add(channel);
        }
    }

    private static Channel find(List<Channel> list, String id) {
        int index = indexOf(list, id);
        return index < 0 ? null : list.get(index);
    }

    /** Stores the editor's layout (kept across restarts) and makes it the current one. */
    public void saveChannelData(ChannelSaveData data) {
        if (data == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("myChannels", data.myChannels);
            json.put("myChannelIds", data.myChannelIds);
            json.put("moreChannels", data.moreChannels);
            json.put("activityChannels", data.activityChannels);
            json.put("moreActivityChannels", data.moreActivityChannels);
            json.put("saveTime", data.saveTime);
            json.put("isDefault", isDefaultChannels);
            // If building the JSON fails, the stored layout stays as it was, yet the in-memory
            // lists below are still replaced.
            SPHelper.getInstance().setString(SP_SAVE_DATA, json.toString());
        } catch (Exception ignored) {
        }
        ArrayList<Channel> my = ChannelListCodec.decode(data.myChannels);
        ArrayList<Channel> more = ChannelListCodec.decode(data.moreChannels);
        // keep the live channel objects, so open pages stay with their tabs
        ArrayList<Channel> known = new ArrayList<>(channelMap.get(KEY_MY));
        addMissing(known, channelMap.get(KEY_MORE));
        replace(KEY_MY, sameObjects(my, known));
        replace(KEY_MORE, sameObjects(more, known));
        // The broadcast goes out even if storing the layout failed.
        notifyChanged();
    }

    /**
     * Each decoded channel is swapped for the known object with the same id, keeping its
     * FragmentClient; ids not known before are used as decoded.
     */
    private static ArrayList<Channel> sameObjects(List<Channel> list, List<Channel> known) {
        ArrayList<Channel> result = new ArrayList<>();
        for (Channel channel : list) {
            int index = known.indexOf(channel);
            result.add(index >= 0 ? known.get(index) : channel);
        }
        return result;
    }

    private ChannelSaveData loadSaveData() {
        String text = SPHelper.getInstance().getString(SP_SAVE_DATA, "");
        // No saved layout gives null, and apply then falls back to the backend order.
        if (TextUtils.isEmpty(text)) return null;
        try {
            JSONObject json = new JSONObject(text);
            ChannelSaveData data = new ChannelSaveData();
            // optString yields "" for any key that is absent.
            data.myChannels = json.optString("myChannels");
            data.myChannelIds = json.optString("myChannelIds");
            data.moreChannels = json.optString("moreChannels");
            data.activityChannels = json.optString("activityChannels");
            data.moreActivityChannels = json.optString("moreActivityChannels");
            data.saveTime = json.optLong("saveTime");
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private void notifyChanged() {
        // Without an application context nothing is broadcast, and listeners keep their old tabs.
        if (APP.getAppContext() == null) return;
        Intent intent = new Intent(ACTION_REFRESH);
        intent.putExtra("user_prefer_list_change", true);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }
}
