/*
 * Reads the app's startup configuration from a cached copy and from the server, and stores
 * selected values in static fields. refreshConfig() first parses the string saved in shared
 * preferences, then requests a fresh one. A string response goes through applyConfig into
 * parseConfig with isNotify true, and then to onConfigLoaded. parseConfig accepts only JSON with
 * code 0 and a body object, and from the body fills the invite rules, the A/B read mode, the shelf
 * game switch and the recall push settings. Only server responses that pass those checks are
 * written back to the cache.
 */
package app.support;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.UrlSigner;
import shelf.ShelfGameConfig;
import video.reward.FeatureSwitch;

/**
 * Description:初始化配置
 */

public class InitConfig {
    
    public static final String INIT_CONFIG_TAG = "app_InitConfig";
    /**
     * Bit 1 (value 2) of configFlags, set once a non-empty invite rule list has been parsed.
     */
    public static final int    INVITE_FLAG     = 1 << 1;
    //邀请规则列表；
    public static     List<String[]> inviteRules;
    //标识；
    public static     int            configFlags;
    //A/B模式；
    public static     int            readBookType    = 1;

    public static void applyConfig(String config, boolean isNotify) {
        parseConfig(config, isNotify);
    }

    public static void onConfigLoaded() {
        onConfigReady();
    }

    public static void onConfigReady() {
    }

    public static List<String[]> getInviteRules() {
        return inviteRules;
    }

    //刷新重拉配置;
    public static void refreshConfig() {
        loadCachedConfig();
        fetchConfig();
    }

    //读取缓存的配置
    public static void loadCachedConfig() {
        parseConfig(SPHelper.getInstance().getString("sp_init_config", null), false);
    }

    //重新获取配置
    public static void fetchConfig() {
        // Builds the query from the user name plus the signing parameters, then appends the common
        // URL parameters.
        Map<String, String> pairs = new HashMap<String, String>();
        String userID = PluginRely.getUserName();
        pairs.put("usr", userID);
        PluginRely.addSignParam(pairs);
        String paramStr = UrlSigner.buildQuery(pairs, "usr");
        String resultUrl = URL.URL_INIT_CONFIG + paramStr;
        resultUrl = PluginRely.appendURLParam(resultUrl);
        resultUrl = PluginRely.appendURLParam(resultUrl);
        PluginRely.getUrlString(false, resultUrl, new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int eventType, Object msg, Object... objects) {
                // Only string responses are applied; other event types, including failures, leave
                // the current config as it is.
                if (eventType == HttpEvent.EVENT_STRING) {
                    applyConfig(msg.toString(), true);
                    onConfigLoaded();
                }
            }

        }, null);
    }

    public static boolean isReadBookTypeOne() {
        return readBookType == 1;
    }

    /**
     * Synchronized so that two parses never interleave their updates to the static fields.
     */
    public static synchronized void parseConfig(String strConfig, boolean isNotify) {
        // Empty or null input, invalid JSON, a nonzero code or a missing body each return without
        // changing anything.
        if (TextUtils.isEmpty(strConfig)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strConfig);
        } catch (JSONException e) {
            return;
        }
        int resultCode = jsonObject.optInt("code");
        if (resultCode != 0) {
            return;
        }
        JSONObject newConfigJson = jsonObject.optJSONObject("body");
        if (newConfigJson == null) {
            return;
        }
        JSONArray ruleArray = newConfigJson.optJSONArray("inviteRule");
        // An absent or empty inviteRule array keeps the previous rules, while a non-empty one
        // replaces them; e.g. [["a","b"],[]] yields the single rule {"a","b"} because empty
        // sub-arrays are skipped.
        if (ruleArray != null && ruleArray.length() > 0) {
            if (inviteRules == null) {
                inviteRules = new ArrayList<String[]>();
            } else {
                inviteRules.clear();
            }
            String[] temp = null;
            JSONArray sub = null;
            int total = ruleArray.length();
            for (int i = 0; i < total; i++) {
                sub = ruleArray.optJSONArray(i);
                if (sub == null || sub.length() <= 0) {
                    continue;
                }
                int subTotal = sub.length();
                temp = new String[subTotal];
                for (int j = 0; j < subTotal; j++) {
                    temp[j] = sub.optString(j);
                }
                inviteRules.add(temp);
            }
            configFlags |= INVITE_FLAG;
        }
        // optInt gives 0 when the key is missing, so a body without readBookType replaces the
        // default 1 and makes isReadBookTypeOne() false.
        InitConfig.readBookType = newConfigJson.optInt("readBookType");
        LOG.E(StateRecover.TAG, (isNotify ? "从服务端拿到最新的A/B模式：" : "从缓存拿到的A/B模式：") + InitConfig.readBookType);
        // Only a server response sets the shelf game switch and overwrites the cached string; a
        // parse of the cached copy leaves both untouched.
        if (isNotify) {
            ShelfGameConfig.setGameSwitch(newConfigJson.optInt("shelfGameSwitch") > 0 ? true : false);
            SPHelper.getInstance().setString("sp_init_config", strConfig);
        }
        String pushConfig = newConfigJson.optString("push");
        if (PluginRely.isDebuggable()) {
            LOG.I("ReadNotificationManager", "配置信息：" + pushConfig);
        }
        if (!TextUtils.isEmpty(pushConfig)) {
            try {
                ReadRecallPushConfig pushBean = JSON.parseObject(pushConfig, ReadRecallPushConfig.class);
                // A status of 0 means no push config, and the previous
                // FeatureSwitch.recallPushConfig is kept; parse errors are caught and logged only
                // in debuggable builds.
                if (pushBean.getStatus() != 0) {
                    FeatureSwitch.recallPushConfig = pushBean;
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "解析完成：" + FeatureSwitch.recallPushConfig.toString());
                    }
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I("ReadNotificationManager", "无配置信息");
                    }
                }
            } catch (Exception e) {
                if (PluginRely.isDebuggable()) {
                    LOG.W("ReadNotificationManager", "解析出错" + e.getMessage());
                }
            }
        }

    }

}
