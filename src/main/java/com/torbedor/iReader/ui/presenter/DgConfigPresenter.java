/*
 * Keeps the debug choices in two stores: the SPHelper keys below for server type, simulation
 * channel, channel and inner version, and URL's preferences file for the host override. The
 * constructor copies the stored values into public fields, and the fragment works on those fields.
 * saveConfig writes them back and resetConfig removes them. urlType and checkTopicType are not
 * parameters of saveConfig, so they must be set on the fields before it is called.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppEnvironment;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the debug environment page: the server type (1 grey, 2 simulation with its
 * channel, 3 formal), the push topic type, and overrides for channel, inner version and the
 * backend host. A custom host becomes the backend base URL (URL's "base_url" setting) from the
 * next start on; reset removes every override.
 */
public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {

    /**
     * SPHelper keys; when a key is missing, the constructor falls back to type 3, an empty
     * simulation channel, and Device's channel and update version.
     */
    private static final String SP_URL_TYPE = "sp_key_dg_url_type";
    private static final String SP_SIMULATE_CHANNEL = "sp_key_dg_simulate_channel";
    private static final String SP_CHANNEL = "sp_key_dg_channel";
    private static final String SP_INNER_VERSION = "sp_key_dg_inner_version";

    /**
     * Display names keyed by the same 1..3 values that urlType holds.
     */
    public final Map<Integer, String> urlTypeNames = new HashMap<>();
    /**
     * Read from URL.URL_BASE once at construction; saveConfig and resetConfig never write it.
     */
    public String phpBase;
    public String channel;
    public String innerVersion;
    public String simulateChannel;
    public int urlType;
    public int checkTopicType;

    public DgConfigPresenter(DgConfigFragment view) {
        super(view);
        urlTypeNames.put(1, "灰度环境");
        urlTypeNames.put(2, "仿真环境");
        urlTypeNames.put(3, "正式环境");
        phpBase = URL.URL_BASE;
        SPHelper sp = SPHelper.getInstance();
        // With nothing saved, the type is 3, the formal environment.
        urlType = sp.getInt(SP_URL_TYPE, 3);
        simulateChannel = sp.getString(SP_SIMULATE_CHANNEL, "");
        channel = sp.getString(SP_CHANNEL, Device.CHANNEL_ID);
        innerVersion = sp.getString(SP_INNER_VERSION, Device.APP_UPDATE_VERSION);
        // Unlike the other fields, this comes from the static in AppEnvironment, not from
        // SPHelper.
        checkTopicType = AppEnvironment.dgCheckTopicType;
    }

    /**
     * A separate preferences file from SPHelper's store; the base URL override lives only here.
     */
    private static SharedPreferences serverPrefs() {
        return APP.getAppContext().getSharedPreferences(URL.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * simulateChannel is always stored, even when empty, while an empty channel or innerVersion
     * keeps the value already stored.
     */
    public void saveConfig(String simulateChannel, String channel, String innerVersion, String customHost) {
        SPHelper sp = SPHelper.getInstance();
        this.simulateChannel = simulateChannel;
        sp.setInt(SP_URL_TYPE, urlType);
        sp.setString(SP_SIMULATE_CHANNEL, simulateChannel);
        // An empty entry leaves both the field and the stored value as they were.
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
            sp.setString(SP_CHANNEL, channel);
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            this.innerVersion = innerVersion;
            sp.setString(SP_INNER_VERSION, innerVersion);
        }
        // Takes effect in the running process at once, unlike the stored values.
        AppEnvironment.dgCheckTopicType = checkTopicType;
        if (urlType != 3 && !TextUtils.isEmpty(customHost)) {
            String host = customHost.trim();
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = "http://" + host;
            }
            serverPrefs().edit().putString(URL.PREFS_KEY_BASE_URL, host).apply();
        } else if (urlType == 3) {
            serverPrefs().edit().remove(URL.PREFS_KEY_BASE_URL).apply();
        }
        APP.showToast("已保存，重启后生效");
    }

    /**
     * Removes the four SPHelper keys and the host override, and puts urlType and checkTopicType
     * back to the constructor's defaults of 3 and 0.
     */
    public void resetConfig() {
        SPHelper sp = SPHelper.getInstance();
        sp.removeKey(SP_URL_TYPE);
        sp.removeKey(SP_SIMULATE_CHANNEL);
        sp.removeKey(SP_CHANNEL);
        sp.removeKey(SP_INNER_VERSION);
        serverPrefs().edit().remove(URL.PREFS_KEY_BASE_URL).apply();
        AppEnvironment.dgCheckTopicType = 0;
        urlType = 3;
        checkTopicType = 0;
        APP.showToast("已重置，重启后生效");
    }
}
