/*
 * Reader settings screen built from a preference XML. On creation it inflates the preferences and
 * looks each one up by its string-resource key into a field. It then copies current values from
 * ConfigMgr and PluginRely into those fields and registers itself as change and click listener.
 * Switch and list changes go through onPreferenceChange into handleSwitchChange or
 * handleListChange, which write the new value through a ConfigChanger and send analytics events.
 * The screen is re-read from config in onResume and onActivityResult, so the fields must be bound
 * before any refresh. Optional fragment arguments supply the book id used in analytics and whether
 * simplified/traditional conversion is allowed.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import g9.ClickStatsReporter;

import java.util.HashMap;
import java.util.Map;

import analytics.SensorsHelper;

import ma.NotchScreenHelper;
import ma.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettingDefault extends AbsReaderFragmentSetting implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    /**
     * Created in onCreate after the listeners are bound; every change handler writes config
     * through it, and changes only arrive from user interaction after onCreate has finished.
     */
    public ConfigChanger configChanger;
    public boolean loadingFlag = false;
    public boolean resumedFlag = false;
    /**
     * Gates handlePreferenceClick: while false, clicks are consumed (return true) without opening
     * anything. In the code here only onActivityResult sets it, back to true.
     */
    public boolean clickEnabled = true; // 点击标志
    /**
     * Assigned in bindViews. immersiveSwitch is null-checked wherever it is used, while the other
     * switches are dereferenced directly, so the XML must contain their keys.
     */
    public PreferenceSwitch immersiveSwitch, systemBarSwitch, topBarSwitch, bottomBarSwitch, batteryNumberSwitch, volumeKeySwitch, traditionalSwitch, animationSwitch,        // 沉侵式、屏显示状态、 简繁转换、 音量键开关
            twoPageSwitch, fullScreenNextPageSwitch, pushSwitch, floatSwitch;
    public PreferenceRightIcon autoBuyItem;
    public PreferenceSwitch autoDownloadFontSwitch, recommendSwitch;
    public PreferenceItem protectEyesItem;
    /**
     * List preferences whose entry values are numeric strings; handleListChange parses the chosen
     * one with Integer.parseInt.
     */
    public ListPreference screenCloseTimePref, restTimePref, progressStylePref, progressModePref;

    /**
     * Default read for the bookshelf recommendation preference and a type value for
     * buildRecommendStateUrl.
     */
    public static final int TYPE_ONE = 1;
    /**
     * The only type for which buildRecommendStateUrl appends a status parameter.
     */
    public static final int TYPE_STATUS = 2;
    /**
     * From the ableFanjianConversion argument, true when that key is absent. It stays false when
     * the fragment has no arguments at all, and then the traditional-script switch rejects every
     * change.
     */
    public boolean fanjianConversionEnabled;
    /**
     * Book id from the arguments, possibly null; used as a tag in click reports and in
     * reportPageShow.
     */
    public String bookId;


    /**
     * Opens the auto-buy settings; the transition is set after startActivity so it applies to this
     * launch.
     */
    private void startAutoBuyActivity() {
        startActivity(new Intent(getActivity(), ActivitySettingAutoBuy.class));
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Pushes the four current read-config numbers into the list preferences as strings, e.g. a
     * stored light-up time of 5 becomes value "5". An opened list dialog then marks the stored
     * choice.
     */
    private void refreshListValues() {
        screenCloseTimePref
                .setValue(ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime + "");
        restTimePref
                .setValue(ConfigMgr.getInstance().getReadConfig().mRestMindTime + "");
        progressStylePref.setValue(ConfigMgr.getInstance()
                .getReadConfig().mCustomReadProgStyle + "");
        progressModePref.setValue(ConfigMgr.getInstance()
                .getReadConfig().mCustomReadProgressMode + "");

    }

    /**
     * Copies every switch state, the eye-protection summary and the list values and summaries from
     * config into the UI. It runs from onCreate, onResume and onActivityResult, so the removals at
     * the end run each time as well. removePreferenceById ignores keys that are already gone,
     * which keeps repeat calls harmless.
     */
    public void refreshSwitchStates() {
        traditionalSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mLanguage);
        floatSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mShowFloat);
        if (immersiveSwitch != null) {
            immersiveSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive);
        }
        volumeKeySwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        animationSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation);
        systemBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        topBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar);
        bottomBarSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar);
        batteryNumberSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber);
        autoDownloadFontSwitch.setChecked(ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont);
        twoPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableTwoPage);
        fullScreenNextPageSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage);
        recommendSwitch.setChecked(PluginRely.getEnableRecommend());
        pushSwitch.setChecked(PluginRely.getEnablePush());
        // Only the summary reflects the eye-protection state; the item itself is removed at the
        // end of this method.
        boolean protectEyesEnable = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        protectEyesItem
                .setSummary(APP
                        .getString(protectEyesEnable ? R.string.setting_protect_eyes_model_on
                                : R.string.setting_protect_eyes_model_off));

        refreshListValues();
        // Each summary shows the display entry that matches the stored value.
        updateListSummary(screenCloseTimePref,
                ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime + "");
        updateListSummary(restTimePref,
                ConfigMgr.getInstance().getReadConfig().mRestMindTime + "");
        updateListSummary(progressStylePref,
                ConfigMgr.getInstance().getReadConfig().mCustomReadProgStyle + "");
        updateListSummary(progressModePref, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode + "");

        hideUnsupportedItems();
        hookExtras();
        // 默认移除护眼模式设置项
        removePreferenceById(R.string.setting_key_protect_eyes_model);
    }


    /**
     * Finds the position of value among the list's entry values and shows the entry label at that
     * position, e.g. value "2" at index 1 shows entries[1]. The value must be one of the entry
     * values, since the index is used directly.
     */
    public void updateListSummary(ListPreference prefList, String value) {
        int idx = prefList.findIndexOfValue(value);
        prefList.setSummary(prefList.getEntries()[idx]);
    }

    /**
     * Switches and lists report changes through onPreferenceChange. The lists and the two plain
     * items also report clicks through onPreferenceClick. Only immersiveSwitch may be null here.
     */
    public void bindListeners() {
        if (immersiveSwitch != null) {
            immersiveSwitch.setOnPreferenceChangeListener(this);
        }
        volumeKeySwitch.setOnPreferenceChangeListener(this);
        animationSwitch.setOnPreferenceChangeListener(this);
        protectEyesItem.setOnPreferenceClickListener(this);
        systemBarSwitch.setOnPreferenceChangeListener(this);
        topBarSwitch.setOnPreferenceChangeListener(this);
        bottomBarSwitch.setOnPreferenceChangeListener(this);
        batteryNumberSwitch.setOnPreferenceChangeListener(this);
        traditionalSwitch.setOnPreferenceChangeListener(this);
        floatSwitch.setOnPreferenceChangeListener(this);
        fullScreenNextPageSwitch.setOnPreferenceChangeListener(this);
        twoPageSwitch.setOnPreferenceChangeListener(this);
        recommendSwitch.setOnPreferenceChangeListener(this);
        pushSwitch.setOnPreferenceChangeListener(this);
        autoBuyItem.setOnPreferenceClickListener(this);
        autoDownloadFontSwitch.setOnPreferenceChangeListener(this);
        screenCloseTimePref.setOnPreferenceChangeListener(this);
        restTimePref.setOnPreferenceChangeListener(this);
        progressStylePref.setOnPreferenceChangeListener(this);
        screenCloseTimePref.setOnPreferenceClickListener(this);
        restTimePref.setOnPreferenceClickListener(this);
        progressStylePref.setOnPreferenceClickListener(this);
        progressModePref.setOnPreferenceChangeListener(this);
        progressModePref.setOnPreferenceClickListener(this);
    }


    /**
     * The top info bar item is removed on every device.
     */
    public void hideUnsupportedItems() {
        removePreferenceById(R.string.setting_key_read_show_topbar);
        // 全面屏时去除状态栏相关的设置项
        if (NotchScreenHelper.isNotchScreen()) {
            removePreferenceById(R.string.setting_key_read_show_state);
            removePreferenceById(R.string.setting_key_setting_show_immersive);
        } else if (!DeviceInfor.isCanImmersive(APP.getAppContext())) {
            removePreferenceById(R.string.setting_key_setting_show_immersive);
        }
    }

    private void hookExtras() {
    }

    @Override
    public void assembleToolbar() {
        toolbar.setTitle(R.string.setting);
    }

    @Override
    public String getTitleText() {
        return APP.getString(R.string.setting);
    }

    @Override
    public String getPageName() {
        return APP.getString(R.string.setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 28672 the screen refreshes only on result -1 with data; any other outcome
        // re-enables clicks instead. Every other request code refreshes unconditionally.
        if (requestCode == 28672) {
            if (resultCode == -1 && data != null) {
                refreshSwitchStates();
            } else {
                clickEnabled = true;
            }
        } else {
            refreshSwitchStates();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: preferences must be inflated before bindViews can find them, and the
        // fields must be bound before refreshSwitchStates and bindListeners use them.
        addPreferencesFromResource(R.xml.setting_txt);
        bindViews();
        initPlaceHolder(getString(R.string.setting_key_place_holder));
        refreshSwitchStates();
        bindListeners();
        configChanger = new ConfigChanger();

        // Arguments are read after the first refresh, which does not use them. reportPageShow runs
        // last so that it sees bookId.
        Bundle b = getArguments();
        if (b != null) {
            bookId = b.getString("bookId");
            fanjianConversionEnabled = b.getBoolean("ableFanjianConversion", true);
        }
        reportPageShow();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches on the runtime type. A preference that is neither a ListPreference nor a
        // SwitchPreference is rejected with false, which leaves its value unchanged.
        if (preference instanceof ListPreference) {
            return handleListChange(preference, newValue);
        } else if (preference instanceof SwitchPreference) {
            return handleSwitchChange(preference, newValue);
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reloads list values from config before handling the click, so a list dialog opened by
        // this click starts on the stored value.
        refreshListValues();
        return handlePreferenceClick(preference);
    }

    /**
     * Applies one switch change; newValue must be a Boolean. Returning true lets the switch take
     * the new state, and only the traditional-script branch returns false.
     */
    public boolean handleSwitchChange(Preference preference, Object newValue) {
        boolean isChecked = (boolean) newValue;
        if (preference == animationSwitch) {
            configChanger.disableAnimation(isChecked);
            Util.setContentDesc(preference, isChecked ? "disable_animation/on" : "disable_animation/off");
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "cartoon_on" : "cartoon_off");
        } else if (twoPageSwitch == preference) {
            configChanger.enableTwoPage(isChecked);
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "landscape_on" : "landscape_off");
            Util.setContentDesc(preference, isChecked ? "enable_two_page/on" : "enable_two_page/off");
        } else if (recommendSwitch == preference) {//个性化推荐
            // The config write and the server sync run only when the value differs from the
            // current plugin state, so re-applying the same state sends no request.
            if (isChecked != PluginRely.getEnableRecommend()) {
                configChanger.enableRecommend(isChecked);
                syncRecommendSetting(isChecked);
            }
        } else if (pushSwitch == preference) {    //消息推送
            // The event is sent on every toggle, but the push setting is written only when it
            // actually changes.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", isChecked ? "1" : "0");
            BEvent.event("mu050814", params);
            if (isChecked != PluginRely.getEnablePush()) {
                configChanger.enablePushMessageSwitch(isChecked);
            }
        } else if (volumeKeySwitch == preference) { // 音量键
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "volume_button__on" : "volume_button_off");
            Util.setContentDesc(preference, isChecked ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
            configChanger.enableVolumeKey(isChecked);
        } else if (topBarSwitch == preference) { // 顶部信息栏
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", isChecked ? "1" : "0");
            BEvent.event("mu050808", params);
            configChanger.enableShowTopInfoBar(isChecked);
            Util.setContentDesc(preference, isChecked ? "show_top_bar/on" : "show_top_bar/off");
        } else if (bottomBarSwitch == preference) { // 底部信息栏
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", isChecked ? "1" : "0");
            BEvent.event("mu050809", params);
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "information_on" : "information_off");
            configChanger.enableShowBottomInfoBar(isChecked);
            Util.setContentDesc(preference, isChecked ? "show_bottom_bar/on" : "show_bottom_bar/off");
        } else if (batteryNumberSwitch == preference) { // 电池电量数字
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "electricity_on" : "electricity_off");
            configChanger.enableShowBatteryNumber(isChecked);
            Util.setContentDesc(preference, isChecked ? "show_battery_number/on" : "show_battery_number/off");
        } else if (systemBarSwitch == preference) { // 屏显示状态
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", isChecked ? "1" : "0");
            BEvent.event("systemState", params);
            configChanger.enableShowSysBar(isChecked);
            Util.setContentDesc(preference, isChecked ? "show_system_bar/on" : "show_system_bar/off");
            // The system bar and immersive mode exclude each other. Turning the bar on unchecks
            // immersive and writes false for it too, while turning the bar off leaves immersive as
            // it is.
            if (isChecked) {
                if (immersiveSwitch != null) {
                    immersiveSwitch.setChecked(false);
                }
                configChanger.enableShowImmersive(false);
                Util.setContentDesc(preference, "full_screen/off");
            }
        } else if (immersiveSwitch == preference) { // 沉浸式
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("tg", isChecked ? "1" : "0");
            BEvent.event("full_screen", params);
            configChanger.enableShowImmersive(isChecked);
            Util.setContentDesc(preference, isChecked ? "full_screen/on" : "full_screen/off");
            // Mirror of the system-bar rule: enabling immersive unchecks the system bar and writes
            // false for it.
            if (isChecked) {
                systemBarSwitch.setChecked(false);
                configChanger.enableShowSysBar(false);
                Util.setContentDesc(preference, "show_system_bar/off");
            }
        } else if (autoDownloadFontSwitch == preference) { // WiFi自动下载字体
            ConfigMgr.getInstance().getGeneralConfig().changeAutoDownloadFontSwitch(isChecked);
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "wifi_font_on" : "wifi_font_off");
            Util.setContentDesc(preference, isChecked ? "auto_download_font/on" : "auto_download_font/off");
        } else if (traditionalSwitch == preference) { // 繁体字体
            // Returning false rejects the toggle, so the switch keeps its previous state and
            // nothing is written.
            if (!fanjianConversionEnabled) {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }
            configChanger.changeLauguage(isChecked);
            ClickStatsReporter.reportSettingClick(bookId, isChecked ? "traditional_on" : "traditional_off");

        } else if (floatSwitch == preference) { // 悬浮窗
            configChanger.changeShowFloat(isChecked);
            JSONObject data = new JSONObject();
            // Any exception from put is swallowed and the event is still tracked.
            try {
                data.put("status", isChecked ? "open" : "close");
            } catch (Throwable throwable) {
            }
            SensorsHelper.track("switch_float_layer", data);

        } else if (fullScreenNextPageSwitch == preference) {//全屏下一页
            configChanger.enableFullScreenNextPage(isChecked);
            SensorsHelper.profileSet("is_fullscreen_turning", isChecked);
        }
        return true;
    }

    /**
     * Returns true in every case, marking the click as handled. This includes when clicks are
     * disabled and when the preference is neither item.
     */
    public boolean handlePreferenceClick(Preference preference) {
        if (!clickEnabled) {
            return true;
        }
        if (protectEyesItem == preference) { // 护眼模式
            BEvent.event("mu050801");
            Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
            getActivity().startActivityForResult(intent, -1);
            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        } else if (autoBuyItem == preference) { // 自动购买
            startAutoBuyActivity();
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads config each time the screen returns, picking up changes made in other screens.
        refreshSwitchStates();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void reportPageShow() {
        // Sends an empty id and false when no book id is set, otherwise the id and true.
        ClickStatsReporter.reportSettingShow(TextUtils.isEmpty(bookId) ? "" : bookId, !TextUtils.isEmpty(bookId));
    }

    private void readBookshelfRecommend() {
        SPHelper.getInstance().getInt("sp_bkshelf_recommend", TYPE_ONE);
    }

    private void showLoading() {
        APP.showProgressDialog("\u52a0\u8f7d\u4e2d");
    }

    private void hideLoading() {
        APP.hideProgressDialog();
    }

    /**
     * Looks up by the string resource as key. Absent keys are ignored, so repeated or
     * already-removed ids are harmless.
     */
    public void removePreferenceById(int id) {
        Preference preference = findPreference(getString(id));
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Creates a switch, sets its key and summary, appends it at the end of the screen and attaches
     * the listener. The caller gets it back to keep a reference.
     */
    public PreferenceSwitch addSwitchPreference(String key, String summary, Preference.OnPreferenceChangeListener listener) {
        PreferenceSwitch preference = new PreferenceSwitch(getActivity());
        preference.setKey(key);
        preference.setSummaryText(summary);
        getPreferenceScreen().addPreference(preference);
        preference.setOnPreferenceChangeListener(listener);
        return preference;
    }

    public void syncRecommendSetting(boolean isChecked) {
        // With the network reported invalid, no request is made and the local setting stands
        // alone.
        if (NetworkUtil.isNetInvalid()) {
            return;
        }
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int iD, Object objMsg, Object... flag) {
                // Only string responses are handled. The reply is parsed as JSON and logged; a
                // parse error or a missing code is printed and dropped, and the switch keeps the
                // state the user chose.
                if (iD == HttpEvent.EVENT_STRING) {
                    JSONObject result = null;
                    try {
                        result = new JSONObject(String.valueOf(objMsg));
                        int code = result.getInt("code");
                        if (code != 0) {
                            String msg = result.optString("msg");
                        }
                        LOG.I("GZGZ_181", "个性化推荐:" + objMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("p2", PluginRely.getChannelId());
        // Sign parameters are added after usr and p2 but before act and status, so those two are
        // not present when addSignParam runs.
        PluginRely.addSignParam(params);
        params.put("act", "update");
        //open，closed
        params.put("status", isChecked ? "open" : "closed");
        String paramString = Util.getSortedParamStr(params);
        String finalUrl = URL.URL_MINE_RECOMMEND + "?" + paramString;
        finalUrl = PluginRely.appendURLParam(finalUrl);
        // Sends the request as a GET on the built URL; the result arrives asynchronously in the
        // listener above.
        PluginRely.getUrlString(false, finalUrl, listener, null);
    }


    /**
     * Casts each looked-up preference to the type the handlers expect. A missing key yields null,
     * and a different type in the XML throws ClassCastException here. Subclasses override this to
     * drop items right after the lookups.
     */
    public void bindViews() {
        immersiveSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_setting_show_immersive));
        systemBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_state));
        batteryNumberSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_battery_type));
        volumeKeySwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_sound_key));
        animationSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_use_open_book_animation));
        protectEyesItem = (PreferenceItem) findPreference(getString(R.string.setting_key_protect_eyes_model));
        autoBuyItem = (PreferenceRightIcon) findPreference(getString(R.string.setting_key_read_auto_buy));
        topBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_topbar));
        bottomBarSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_show_bottombar));
        traditionalSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_font_traditional_chinese));
        floatSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_show_float));
        fullScreenNextPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_fullscreen_next_page));
        twoPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_cover_flower));
        autoDownloadFontSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_auto_download_font_string));
        screenCloseTimePref = (ListPreference) findPreference(getString(R.string.setting_key_screen_close_time));
        restTimePref = (ListPreference) findPreference(getString(R.string.setting_key_title_sleep));
        progressStylePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_show_type));
        progressModePref = (ListPreference) findPreference(getString(R.string.setting_key_read_progress_mode));
        recommendSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_mine_recommend));
        pushSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_notify_push));
    }

    /**
     * newValue is the chosen entry value string. The preference key is matched against string
     * resources to pick a branch. Each branch parses the value as an int, so a non-numeric value
     * throws NumberFormatException, and writes it through configChanger.
     */
    public boolean handleListChange(Preference preference, Object newValue) {
        String v = (String) newValue;
        if (APP.getString(R.string.setting_key_screen_close_time).equals(preference.getKey())) { // setting_key_screen_close_time
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("set", v);
            BEvent.event("ScreenOffTime", params);
            logListIndex("closing_time", preference, newValue);
            int time = Integer.parseInt(v);
            configChanger.customLightUpTimeTo(time);
        } else if (APP.getString(R.string.setting_key_title_sleep).equals(preference.getKey())) { // setting_key_title_sleep
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("set", v);
            BEvent.event("breakTips_mode", params);
            logListIndex("rest_reminder", preference, newValue);
            int time = Integer.parseInt(v);
            configChanger.restMindTimeTo(time);
        } else if (APP.getString(R.string.setting_key_read_progress_show_type).equals(preference.getKey())) { // setting_key_read_progress_show_type
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("set", v + "");
            BEvent.event("proForm", params);
            SensorsHelper.profileSet("page_display_form", v);
            int pos = Integer.parseInt(v);
            configChanger.restReadProgStyleTo(pos);
        } else if (APP.getString(R.string.setting_key_read_progress_mode).equals(preference.getKey())) {

            SensorsHelper.profileSet("progress_display_range", v);
            int pos = Integer.parseInt(v);
            configChanger.restReadProgressModeTo(pos);
        }
        // The summary is updated for any list, even one with no matching branch. Returning true
        // lets the ListPreference store v.
        updateListSummary((ListPreference) preference, v);
        return true;
    }

    /**
     * Scans the entry values from the end and stops at the first element that is the same object
     * as newValue. The recorded number is its 1-based position, or 0 when none matches. Example:
     * values {"0","15","30"} with newValue being the third element records "3".
     */
    private void logListIndex(String name, Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            CharSequence[] charSequence = listPreference.getEntryValues();
            if (charSequence != null) {
                int model = charSequence.length;
                while (model > 0) {
                    if (charSequence[model - 1] == newValue) {
                        break;
                    }
                    model--;
                }
                SensorsHelper.profileSet(name, String.valueOf(model));
            }
        }
    }

    /**
     * Builds the bookshelf recommendation state URL. Type 1 gives "?type=1" and type 2 with status
     * 0 gives "?type=2&status=0"; status is ignored for every other type. The result then goes
     * through URL.appendURLParam.
     */
    private String buildRecommendStateUrl(int type, int status) {
        StringBuilder url = new StringBuilder(URL.URL_BKSHELF_RECOMMEND_STATE);
        url.append("?type=").append(type);
        if (type == 2) {
            url.append("&status=").append(status);
        }
        return URL.appendURLParam(url.toString());
    }
}
