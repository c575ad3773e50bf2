/*
 * Answers yes/no and value questions about A/B experiments from one shared in-memory map of
 * experiment key to result string. The map is filled by parseAbResponse, either from the last
 * response cached in SPHelper or from a network request that fetchAbGroup starts, and by
 * putAbResult for the VIP entries. Every getter reads that map through getAbValue, so a getter
 * returns false or null until one of these loads has run. Several keys switch between a "new" and
 * a "default" variant on AppEnvironment.type. A separate override map is kept apart and is never
 * read by the experiment getters.
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppEnvironment;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager;
import com.torbedor.net.HttpEvent;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ALL*/
public class ABTestUtil {
    /**
     * Key-to-result store shared by every getter. It is a ConcurrentHashMap because the network
     * callback writes to it while UI code may read it. Entries are only added or replaced, never
     * removed, so results from the cache stay in place until a later response overwrites the same
     * key.
     */
    private static ConcurrentHashMap<String, String> abResults = new ConcurrentHashMap<>();
    /**
     * Override store written only by cacheOverride, read by getOverrideValue and emptied by
     * clearOverrides; none of the experiment getters consult it.
     */
    private static ConcurrentHashMap<String, String> abOverrides = new ConcurrentHashMap<>();
    private static final String TAG = "ABTestUtil";

    // 实验key
    public final static String KEY_TASK_DEFAULT = "f_61C8CE9B9C864D1DBC09B45A6125C525";
    public final static String KEY_TASK_NEW = "f_2DC61D9988B146A0BA563BA475B962D2";
    public final static String KEY_TEST1_GROUP = "f_1F359588CA1E458F913EB8768914F402";
    public final static String KEY_READ_TOP_STYLE = "readTopStyle";
    public final static String KEY_OPTION_CAE0 = "f_CAE0408DED414DD483E7CB3615BDB89F";
    public final static String KEY_BASE_GROUP = "f_4C1CB9CDA3E745EE9B7F8B827F95C992";
    public final static String KEY_PAY_BUTTON_DEFAULT = "f_1CE4D72C7A8F489D81B08253503AF502";
    public final static String KEY_PAY_BUTTON_NEW = "f_E97823CE44CE4F8E97A9F5CEC812A19E";
    public final static String KEY_READ_TOP_STYLE_DEFAULT = "f_6A86F201CF9D48FB8189B7EFED8CB2EB";
    public final static String KEY_READ_TOP_STYLE_NEW = "f_4166CE9CF98D4B50A00774A63FC09EE3";
    public final static String KEY_USER_AB_GROUP = "f_890B752CB8D34D8B8289A456AC660FE1";
    public final static String KEY_CONTINUE_READING_VIP = "f_ADF131E57C054198B034ABB28366077E";
    public final static String KEY_CONTINUE_READING_NORMAL = "f_E8B1F3D89B0F4D1DAC36EEC231A39A89";
    public final static String KEY_FREE_AD_ENTRANCE = "f_19F83A8D653A4E1D9295706F6675DC7A"; // 免广告入口AB实验
    @Deprecated
    public final static String KEY_OPTION_D43A = "f_D43A6D77A09F4DB8904BBEB5F4D21F95";
    @Deprecated
    public final static String KEY_OPTION_9F31 = "f_9F316DF037DE4944A3F8CDBD53A56562";
    @Deprecated
    public final static String KEY_BASE_GROUP_DEPRECATED = "f_2CC432BFC28646A4BACB3D288142E932";
    public final static String KEY_CONTINUE_READ_BUTTON = "continueReadButton";
    public final static String VALUE_NEWSTYLE_GROUP = "newstyle_group";
    public final static String VALUE_NON_GROUP = "non_group";
    public final static String VALUE_ONLINE_GROUP = "online_group";
     public final static String BT1_WEBVIEW_VALUE = "bt1";
     public final static String BT2_WEBVIEW_VALUE = "bt2";
    public final static String BT0_WEBVIEW_VALUE = "bt0";
    public final static String KEY_VIP_WEBVIEW = "vipWebview";
    public final static String BT0_VALUE = "bt0";
    public final static String BT1_VALUE = "bt1";
    public final static String OLD_VALUE = "old";
    public final static String NEW_VALUE = "new";
     public final static String NEW_1_VALUE = "new1";
     public final static String NEW_2_VALUE = "new2";
     public final static String NEW_3_VALUE = "new3";
    public final static String KEY_BOOK_SHELF_NEW = "f_5931ECDA2FCF405CB42CE8FFF0B8ECAD"; // 书架布局改版
    public final static String KEY_OPTION_E6FB = "f_E6FB454E426E463E94F4827D27F7CEDD";
    public final static String KEY_NO_READ_NOTICE_BAR = "f_30FABF6F7CB74A9D8B2C6D1767C4831F";
    public final static String KEY_READ_NOTICE_FLAG = "f_922EA96C73344B4CA09AAD4E249AF83D";
    public final static String KEY_TF_READ_QUIT = "tfReadQuit";
    private final static String KEY_CONTINUE_READING3_STYLE = "continueReading3Style";
    public final static String KEY_READ_GOLD_STYLE = "readGoldStyle";
    public final static String KEY_OPTION_38AC = "f_38AC07513AD34B388FA999475FF80121";
    public final static String KEY_OPTION_0D52 = "f_0D52CB4EA16C4EA5846A4F38CB76CD11";
    public final static String KEY_OPTION_933 = "f_933F9E09E3D14191AF5F1DE47969F3A7";
    public final static String KEY_OPTION_15 = "f_36A8D71C988A41E5B21FEB60F09DA24F";
    public final static String KEY_OPTION_15_ALT = "f_CA1500855E7F41E0B263648F865829D3";
    public final static String KEY_OPTION_E3 = "f_E3F0E54160254DDB91B2A266F5C95618";
    public final static String KEY_OPTION_N = "f_0689D395E6034A6D9BE574A3CBCECE55";
    public final static String YES_VALUE = "Y";
    public final static String NO_VALUE = "N";
    public final static String VALUE_BOOK_END = "bookEnd";
    public final static String KEY_COMPONENT = "component";
    public final static String BT0_COMPONENT_VALUE = "bt0";
    public final static String BT1_COMPONENT_VALUE = "bt1";
    public final static String BT2_COMPONENT_VALUE = "bt2";
    public static final String KEY_BROWSE_TASK = "browseTask";
    public static final String KEY_STYLE_DEFAULT = "f_486CC01992344A9183ABABDBB16D3E00";
    public static final String KEY_STYLE_NEW = "f_1520EF2813474E23AD7E1AC444C1A854";
    public static final String KEY_GROUP_DEFAULT = "f_33CA15D2951F4DDF9EBCDFC1D72E6C6D";
    public static final String KEY_GROUP_NEW = "f_837AF12A46984D2798CC597291ADD8BF";

    public static final String KEY_OPTION_58CB = "f_58CB1090300F4A68990DE6F6C4AF4A1D";

    public static final String KEY_WITHDRAW_PROCESS = "withdrawProcess";

    public static final String KEY_CONTINUE_READ_TOP = "f_2F0501FF48894B508EF4D4E72DFBF106";

    public static final String VIP_ENTRANCE = "vipEntrance";
    public static final String VIP_EXPIRE = "vipExpire";
    public static final String VIP_PAGE = "vipPage";
    public static final String KEY_SEVEN_DAYS_AD = "sevenDaysAd";
    public static final String NO_READ_NOTICE_BAR = "noReadNoticeBar";
    public static final String KEY_EMOJI_INTERACTION = "emojiInteraction";
    public static final String KEY_CONTINUE_READING = "continueReading";

    /**
     * Source-only int constants for the model parameter of fetchAbGroup: 0 reads only the cache, 1
     * only the network, 2 the cache and then the network.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetcherModel {
        int ONLY_CACHE = 0; // only get ab result form cache
        int ONLY_NET = 1; // only get ab result from net
        int FIRST_CACHE_THEN_NET = 2; // first get ab result from cache ,then get ab result from net
    }

    /**
     * True only when the free-ad-entrance result is exactly "new" and ExemptAdTimeManager reports
     * a non-VIP user. A missing result, any other value, or a VIP user gives false.
     */
    public static boolean isFreeAdEntranceNewStyle() {
        String browseTaskValue = getBrowseTaskValue();
        boolean isFreeAdEntranceNewStyle = false;
        if (!TextUtils.isEmpty(browseTaskValue) && NEW_VALUE.equals(browseTaskValue)) {
            isFreeAdEntranceNewStyle = true;
        }
        boolean vip = ExemptAdTimeManager.getInstance().isVip();
        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " isFreeAdEntranceNewStyle " + isFreeAdEntranceNewStyle + " isVip " + vip);
        // Worked case: result "new" and vip false gives !true || false, which is false, so the
        // method returns true; with vip true it returns false.
        return !isFreeAdEntranceNewStyle || vip ? false : true;
    }

    /**
     * Reads KEY_USER_AB_GROUP, not the type-dependent group key that isBt1OrBt2Group uses, so the
     * two methods can disagree.
     */
    public static boolean isComponentBt1OrBt2() {
        return TextUtils.equals(getUserAbGroupValue(), BT1_COMPONENT_VALUE) || TextUtils.equals(getUserAbGroupValue(), BT2_COMPONENT_VALUE);
    }

    /** Option X swaps the bookstore and discover tabs. */
    public static boolean isOptionXNew() {
        return NEW_VALUE.equals(getAbValue(KEY_OPTION_58CB));
    }

    public static boolean isWelfareNewStyle() {
        return NEW_VALUE.equals(getAbValue("welfareStyle"));
    }

    public static boolean isEndChapterRecommendEnabled() {
        return NEW_VALUE.equals(getAbValue("endChapterRecommend"));
    }

    /** Unlock statistics of the listening page opened from the reader. */
    public static boolean isListenUnlockTrackEnabled() {
        return NEW_VALUE.equals(getAbValue("listenUnlockTrack"));
    }

    public static boolean isWelfareTipsNewStyle() {
        return NEW_VALUE.equals(getAbValue("welfareTipsStyle"));
    }

    /**
     * The key depends on AppEnvironment.type through getStyleKey, so the same stored results can
     * give different answers in the two app types.
     */
    public static boolean isStyleNew() {
        return NEW_VALUE.equals(getAbValue(getStyleKey()));
    }

    public static boolean isTest1Group() {
        if ("test1".equals(getAbValue(KEY_TEST1_GROUP))) {
            return true;
        }
        return false;
    }

    /**
     * getNewstyleGroupName returns VALUE_NEWSTYLE_GROUP as a constant, so this is always true.
     */
    public static boolean isNewStyleGroup() {
        if (VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(getNewstyleGroupName())) {
            return true;
        }
        return false;
    }

    /**
     * Constant result that ignores any experiment value, as do isFeatureEnabled and isBt1Group
     * (always true) and isContinueReading3New (always false).
     */
    @Deprecated
    public static boolean isLegacyEnabled() {
        return true;
    }

    public static boolean isContinueReading3New() {
        return false;
    }

    /**
     * An absent or empty result counts as not new. defaultAbValue supplies "old" as the fallback
     * for this key when it is parsed from the response body.
     */
    public static boolean isTfReadQuitNew() {
        String value = getAbValue(KEY_TF_READ_QUIT);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals(NEW_VALUE);
    }

    /**
     * Compares against the group key picked by getGroupKey, so type 1 reads KEY_GROUP_NEW and any
     * other type reads KEY_GROUP_DEFAULT.
     */
    public static boolean isBt2Group() {
        return TextUtils.equals(getCurrentUserGroupValue(), BT2_WEBVIEW_VALUE);
    }

    public static boolean isVipWebviewBt1() {
        return BT1_WEBVIEW_VALUE.equals(getAbValue(KEY_VIP_WEBVIEW));
    }

    public static boolean isBookShelfNew() {
        return NEW_VALUE.equals(getAbValue(KEY_BOOK_SHELF_NEW));
    }

    /** Whether new users are asked for their reading preferences at start. */
    public static boolean isCollectUserInfoOn() {
        return NEW_VALUE.equals(getAbValue("collectUserInfo"));
    }

    /** The continue-read button experiment is on its "new" arm. */
    public static boolean isContinueReadButtonNew() {
        return NEW_VALUE.equals(getAbValue(KEY_CONTINUE_READ_BUTTON));
    }

    /**
     * The value "test4" matches every button. Otherwise the stored value must equal buttonKey
     * exactly. buttonKey must not be null, because equals is called on it.
     */
    public static boolean isContinueReadButtonMatch(String buttonKey) {
        String value = getAbValue(KEY_CONTINUE_READ_BUTTON);
        if ("test4".equals(value)) {
            return true;
        }
        return buttonKey.equals(value);
    }

    public static boolean isOptionNDisabled() {
        return NO_VALUE.equals(getAbValue(KEY_OPTION_N));
    }

    public static boolean isEmojiInteractionNew() {
        return NEW_VALUE.equals(getAbValue(KEY_EMOJI_INTERACTION));
    }

    public static boolean isContinueReadTop() {
        return NEW_VALUE.equals(getAbValue(KEY_CONTINUE_READ_TOP));
    }

    public static boolean isReadNoticeFlag() {
        return YES_VALUE.equals(getAbValue(KEY_READ_NOTICE_FLAG));
    }

    public static boolean isReadTopStyleNew() {
        return NEW_VALUE.equals(getAbValue(getReadTopStyleKey()));
    }

    public static boolean isWithdrawProcessNew() {
        String value = getAbValue(KEY_WITHDRAW_PROCESS);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals(NEW_VALUE);
    }

    public static boolean isNoReadNoticeEnabled() {
        return YES_VALUE.equals(getAbValue(KEY_NO_READ_NOTICE_BAR));
    }

    /**
     * With the constant group name "newstyle_group" the first test always fails, so this method
     * and isGroupEligible always return false.
     */
    public static boolean isGroupEligibleAlt() {
        String groupName = getNewstyleGroupName();
        return !VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(groupName) && !VALUE_NON_GROUP.equalsIgnoreCase(groupName);
    }

    public static boolean isBt1OrBt2Group() {
        return TextUtils.equals(getCurrentUserGroupValue(), BT1_WEBVIEW_VALUE) || TextUtils.equals(getCurrentUserGroupValue(), BT2_WEBVIEW_VALUE);
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isContinueReadNew() {
        return NEW_VALUE.equals(getAbValue(getContinueReadKey()));
    }

    public static boolean isGroupEligible() {
        String groupName = getNewstyleGroupName();
        return !VALUE_NEWSTYLE_GROUP.equalsIgnoreCase(groupName) && !VALUE_NON_GROUP.equalsIgnoreCase(groupName);
    }

    /**
     * Tracks a three-day window in SPHelper. The first call (stored time 0) saves the current
     * server or phone time and returns false. Later calls return true once DATE.getOffsetDay
     * reports 3 or more days since that saved time. Nothing here resets the saved time.
     */
    public static boolean isContinueReadTimeExpired() {
        long last = SPHelper.getInstance().getLong("SP_KEY_CONTINUE_READ_TIME", 0L);
        long now =  Util.getServerTimeOrPhoneTime();
        int days = DATE.getOffsetDay(now, last);
        // A stored value of 0 means no start time yet. The offset computed above is then discarded
        // and the clock starts now.
        if (last > 0) {
            return days >= 3;
        } else {
            SPHelper.getInstance().setLong("SP_KEY_CONTINUE_READ_TIME", now);
        }
        return false;
    }

    /**
     * All the get...Key methods follow this pattern: AppEnvironment.type 1 selects the NEW or VIP
     * key, and every other type selects the default key. For example, type 0 gives
     * KEY_STYLE_DEFAULT here.
     */
    public static String getStyleKey() {
        return AppEnvironment.type == 1 ? KEY_STYLE_NEW : KEY_STYLE_DEFAULT;
    }

    public static String getReadTopStyleKey() {
        return AppEnvironment.type == 1 ? KEY_READ_TOP_STYLE_NEW : KEY_READ_TOP_STYLE_DEFAULT;
    }

    public static String getGroupKey() {
        return AppEnvironment.type == 1 ? KEY_GROUP_NEW : KEY_GROUP_DEFAULT;
    }

    public static String getTaskKey() {
        return AppEnvironment.type == 1 ? KEY_TASK_NEW : KEY_TASK_DEFAULT;
    }

    public static String getContinueReadKey() {
        return AppEnvironment.type == 1 ? KEY_CONTINUE_READING_VIP : KEY_CONTINUE_READING_NORMAL;
    }

    /**
     * An empty or missing "component" result means false. Results are logged only in debuggable
     * builds, and only the exact value "bt1" gives true.
     */
    public static boolean isComponentBt1() {
        String value = getAbValue(KEY_COMPONENT);
        if (TextUtils.isEmpty(value)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("widget_read_abTest", "AB\u914d\u7f6e\u4e3a\u7a7a\uff0c\u9ed8\u8ba4\u4e0d\u663e\u793a");
            }
            return false;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("widget_read_abTest",
                    "AB\u914d\u7f6e\u4e3a\uff1a" + value + "-->\u663e\u793a\u5c0f\u7ec4\u4ef6\uff1a" + value.equals(BT1_COMPONENT_VALUE));
        }
        return value.equals(BT1_COMPONENT_VALUE);
    }

    public static boolean isBt1Group() {
        return true;
    }

    public static String getPayButtonKey() {
        return AppEnvironment.type == 1 ? KEY_PAY_BUTTON_NEW : KEY_PAY_BUTTON_DEFAULT;
    }

    /**
     * Writes every stored key into "standby1" and the matching values into "standby2", each
     * followed by a comma. Both strings come from one pass over the same entries, so positions
     * line up. For example, {a=x, b=y} gives "a,b," and "x,y,", in map iteration order rather than
     * insertion order. A null jsonObject is ignored, and put failures are logged.
     */
    public static void appendAbResults(JSONObject jsonObject) {
        if (jsonObject != null) {
            StringBuilder standbyOne = new StringBuilder();
            StringBuilder standbyTwo = new StringBuilder();
            for (Map.Entry<String, String> entry : abResults.entrySet()) {
                standbyOne.append(entry.getKey());
                standbyOne.append(",");
                standbyTwo.append(entry.getValue());
                standbyTwo.append(",");
            }
            try {
                jsonObject.put("standby1", standbyOne.toString());
                jsonObject.put("standby2", standbyTwo.toString());
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Returns null when the key has never been stored. Callers compare with a constant on the
     * left, as in NEW_VALUE.equals(...), so that a null result reads as false.
     */
    public static String getAbValue(String key) {
        if (abResults != null) {
            return abResults.get(key);
        }
        return null;
    }

    /** Strategy of the first-open recommendation guide ("default", "flow1", "flow2"), or null. */
    public static String getRecommendGuideFlow() {
        return getAbValue("recommendGuideFlow");
    }

    /** Group of the read-end page experiment ("exp-2" ...), null when not assigned. */
    public static String getReadEndExperiment() {
        return getAbValue("readEndExperiment");
    }

    /** Group of the cold-start open-book experiment ("test" ...), null when not assigned. */
    public static String getColdOpenExperiment() {
        return getAbValue("coldOpenExperiment");
    }

    public static String getOption15Value() {
        return getAbValue(KEY_OPTION_15_ALT);
    }

    public static String getOption933Value() {
        return getAbValue(KEY_OPTION_933);
    }

    public static String getOptionE3Value() {
        return getAbValue(KEY_OPTION_E3);
    }

    private static String getCurrentUserGroupValue() {
        return getAbValue(getGroupKey());
    }

    private static String getUserAbGroupValue() {
        return getAbValue(KEY_USER_AB_GROUP);
    }

    /**
     * Same lookup as getAbValue, fixed to KEY_BASE_GROUP.
     */
    public static String getBaseGroupValue() {
        if (abResults != null) {
            return abResults.get(KEY_BASE_GROUP);
        }
        return null;
    }

    private static String getBrowseTaskValue() {
        return getAbValue(KEY_FREE_AD_ENTRANCE);
    }

    @Nullable
    public static String getFlowKey() {
        return "flow2";
    }

    /**
     * Ignores empty keys and recreates the map if it is null before storing.
     */
    private static void cacheOverride(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (abOverrides == null) {
            abOverrides = new ConcurrentHashMap<>();
        }
        if (!abOverrides.contains(key)) {
            abOverrides.put(key, value);
        }
    }

    /**
     * Returns null for unknown keys. Values come only from cacheOverride.
     */
    public static String getOverrideValue(String key) {
        if (abOverrides != null) {
            return abOverrides.get(key);
        }
        return null;
    }

    /**
     * 清空覆盖的结果
     */
    private static void clearOverrides() {
        if (abOverrides != null) {
            abOverrides.clear();
        }
    }

    private static String getNewstyleGroupName() {
        return VALUE_NEWSTYLE_GROUP;
    }

    /**
     * parse ab result
     *
     * @param response  response
     * @param persisted 最后一次的API请求响应需要持久化
     */
    private static void parseAbResponse(String response, boolean persisted) {
        // Empty text, unparsable JSON and a non-zero code all stop here. Failure message 210012 is
        // sent only for network responses (persisted true), so a missing cache on startup stays
        // silent.
        if (TextUtils.isEmpty(response)) {
            if (persisted) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            if (persisted) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        if (jsonObject.optInt("code") != 0) {
            if (persisted) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        // Only a network response with code 0 replaces the cached copy, so a failed request keeps
        // the last good response for the next cache load.
        if (persisted) {
            // save to cache
            SPHelper.getInstance().setString("sp_key_user_group", response);
        }
        JSONObject jsonObjectBody = jsonObject.optJSONObject("body");
        if (jsonObjectBody != null) {
            String key;
            String value;
            Iterator iterator = jsonObjectBody.keys();
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // Array entries can reuse the loop variable key because the keys iterator has
                // already produced the next name. A missing "key" becomes "", which putAbResult
                // ignores.
                if ("ab_results".equals(key)) {
                    JSONArray jsonArray = jsonObjectBody.optJSONArray(key);
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject result = jsonArray.optJSONObject(i);
                            key = result.optString("key");
                            value = result.optString("result");
                            putAbResult(key, value);
                        }
                    }
                } else {
                    // Plain body fields are stored as strings. defaultAbValue supplies "old" as
                    // the fallback for withdrawProcess and tfReadQuit, and "" for every other
                    // field.
                    putAbResult(key, jsonObjectBody.optString(key, defaultAbValue(key)));
                }
            }
        }
        // Reached on every successful parse, including cache loads, so listeners are told the
        // results changed.
        APP.sendEmptyMessage(210005);
    }

    /**
     * Every model except ONLY_NET first loads the cached response and the VIP values
     * synchronously, so the getters have results before the network answers. ONLY_CACHE stops
     * there. The other two models then request fresh results asynchronously.
     */
    public static void fetchAbGroup(@FetcherModel int model) {
        if (model != FetcherModel.ONLY_NET) {
            String groupResult = SPHelper.getInstance().getString("sp_key_user_group", null);
            // Passing persisted false keeps the cached text from being saved again and suppresses
            // the failure message.
            parseAbResponse(groupResult, false);
            loadVipAbCache();
        }
        if (model == FetcherModel.ONLY_CACHE) {
            return;
        }
        String url = PluginRely.appendURLParam(URL.URL_GET_USER_ABGROUP);
        try {
            // Builds the comma-separated ab_keys request field. The type-dependent keys are chosen
            // at request time by AppEnvironment.type.
            StringBuilder abKeys = new StringBuilder();
            abKeys.append("f_C145F56E73EA47C0B8DF1617BCA099C6").append(",")
                  .append(KEY_OPTION_15).append(",")
                  .append(KEY_OPTION_15_ALT).append(",")
                  .append(KEY_OPTION_933).append(",")
                  .append(KEY_OPTION_E3).append(",")
                  .append(KEY_TEST1_GROUP).append(",")
                  .append(KEY_BASE_GROUP).append(",")
                  .append(KEY_OPTION_CAE0).append(",")
                  .append(KEY_OPTION_N).append(",")
                  .append(KEY_READ_NOTICE_FLAG).append(",")
                  .append(KEY_READ_NOTICE_FLAG).append(",")
                  .append(KEY_NO_READ_NOTICE_BAR).append(",")
                  .append(KEY_FREE_AD_ENTRANCE).append(",")
                  .append(KEY_CONTINUE_READ_TOP).append(",")
                  .append(KEY_BOOK_SHELF_NEW).append(",")
                  .append(KEY_OPTION_E6FB).append(",")
                  .append(KEY_OPTION_58CB).append(",")
                  .append(KEY_OPTION_0D52).append(",")
                  .append(KEY_OPTION_38AC).append(",")
                  .append(getReadTopStyleKey()).append(",")
                  .append(getContinueReadKey()).append(",")
                  .append(getTaskKey()).append(",")
                  .append(getStyleKey()).append(",")
                  .append(KEY_USER_AB_GROUP).append(",")
                  .append(getGroupKey());
            // The listener runs when the request completes. An error is only logged, which leaves
            // the cached results in place.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {

                @Override
                public void onHttpEvent(int what, Object object, Object... objects) {
                    switch (what) {
                        case HttpEvent.EVENT_ERROR: // 请求失败
                            LOG.E(TAG, "ABTestUtil   ab 实验结果 error:");
                            break;
                        case HttpEvent.EVENT_STRING: // 请求完成
                            LOG.I(TAG, "ABTestUtil#fetcherABGroup   实验结果:" + object.toString());
                            // Passes persisted true, so a valid response is also written to the
                            // cache for the next ONLY_CACHE or FIRST_CACHE_THEN_NET load.
                            parseAbResponse(object.toString(), true);
                            break;
                    }
                }
            }, null, "ab_keys=" + abKeys);
        } catch (Exception e) {
        }
    }

    /**
     * Copies three VIP results from their own SPHelper keys into abResults. An absent entry is
     * stored as "", not left missing.
     */
    public static void loadVipAbCache() {
        putAbResult(VIP_ENTRANCE, SPHelper.getInstance().getString("sp_key_user_group_vip_entrance", ""));
        putAbResult(VIP_EXPIRE, SPHelper.getInstance().getString("sp_key_user_group_vip_expire", ""));
        putAbResult(VIP_PAGE, SPHelper.getInstance().getString("sp_key_user_group_vip_page", ""));
    }

    /**
     * Empty or null keys are dropped. ConcurrentHashMap rejects null values, so callers pass
     * non-null strings, as optString and the "" defaults here do. An existing key is overwritten.
     */
    public static void putAbResult(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (abResults == null) {
            abResults = new ConcurrentHashMap<>();
        }
        abResults.put(key, value);
    }

    /**
     * Fallback used only for plain body fields in parseAbResponse: "old" for the two listed keys,
     * "" otherwise.
     */
    private static String defaultAbValue(String key) {
        String defaultValue = "";
        switch (key) {
            case KEY_WITHDRAW_PROCESS:
                defaultValue = OLD_VALUE;
                break;
            case KEY_TF_READ_QUIT:
                defaultValue = OLD_VALUE;
                break;
            default:
                defaultValue = "";
                break;
        }
        return defaultValue;
    }


    /**
     * Holds the rush-updating experiment key and its value names. Neither method depends on the
     * stored result.
     */
    public static class RushUpdateConfig {
        /**
         * Inside this class these names shadow the outer NEW_1_VALUE and NEW_2_VALUE ("new1",
         * "new2"), and their values differ by the hyphen.
         */
        public static final String NEW_1_VALUE = "new-1";
        public static final String NEW_2_VALUE = "new-2";
        public static final String RUSHUPDATING_KEY = "rushUpdating";

        /**
         * Reads the stored result but discards it, so it always returns false.
         * isRushUpdatingDisabled always returns true.
         */
        public static boolean isRushUpdatingEnabled(){
            getAbValue(RUSHUPDATING_KEY);
            return false;
        }

        public static boolean isRushUpdatingDisabled(){
            return true;
        }
    }
}
