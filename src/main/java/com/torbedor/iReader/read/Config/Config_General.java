/*
 * Holds the app-wide switches, loaded once from SPHelper when ConfigMgr builds this object. Each
 * change method sets its public field and saves the value under the same "config_general_" key,
 * keeping memory and storage in step. Other classes read the fields directly, so they should write
 * only through these methods.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;

/**
 * App-wide settings, kept in SharedPreferences through SPHelper.
 */
public class Config_General {
    /**
     * Keeps these keys apart from Config_Read's "config_read_" keys in the same SPHelper store.
     */
    private static final String PREFIX = "config_general_";

    public boolean mEnableNight;
    public String mReadStyleRec;
    public String mReaderSkin;
    public boolean mDisableAnimation;
    public boolean mShowFloat;
    public boolean mEnableCommunityTip;
    public String mBookShlefCurrClass;
    public boolean mEnablePushMessage;
    public boolean mAutoDownloadFont;
    public boolean mEnableRecommend;

    /**
     * Package-private, so only this package creates it. A key that was never saved takes its
     * default here; for example, night is off while the floating view and push messages are on.
     */
    Config_General() {
        SPHelper sp = SPHelper.getInstance();
        mEnableNight = sp.getBoolean(PREFIX + "night", false);
        mReadStyleRec = sp.getString(PREFIX + "readStyleRec", "");
        mReaderSkin = sp.getString(PREFIX + "readerSkin", "");
        mDisableAnimation = sp.getBoolean(PREFIX + "disableAnimation", false);
        mShowFloat = sp.getBoolean(PREFIX + "showFloat", true);
        mEnableCommunityTip = sp.getBoolean(PREFIX + "communityTip", true);
        mBookShlefCurrClass = sp.getString(PREFIX + "shelfClass", "");
        mEnablePushMessage = sp.getBoolean(PREFIX + "pushMessage", true);
        mAutoDownloadFont = sp.getBoolean(PREFIX + "autoDownloadFont", true);
        mEnableRecommend = sp.getBoolean(PREFIX + "recommend", true);
    }

    public void changeNight(boolean night) {
        // Config_Read.isNightMode and buildRenderConfig read this field, so night must be changed
        // here before a render config is rebuilt.
        mEnableNight = night;
        SPHelper.getInstance().setBoolean(PREFIX + "night", night);
    }

    /** Remembers the day theme to go back to after night mode. */
    public void changeReadStyleRec(String style) {
        mReadStyleRec = style;
        SPHelper.getInstance().setString(PREFIX + "readStyleRec", style);
    }

    public void changeReaderSkinTo(String skin) {
        mReaderSkin = skin;
        SPHelper.getInstance().setString(PREFIX + "readerSkin", skin);
    }

    public void changeAutoDownloadFontSwitch(boolean on) {
        mAutoDownloadFont = on;
        SPHelper.getInstance().setBoolean(PREFIX + "autoDownloadFont", on);
    }

    /**
     * This and the three methods below are package-private; from outside the package they are
     * reached through ConfigChanger.
     */
    void changeShowFloat(boolean show) {
        mShowFloat = show;
        SPHelper.getInstance().setBoolean(PREFIX + "showFloat", show);
    }

    void changeDisableAnimation(boolean disable) {
        mDisableAnimation = disable;
        SPHelper.getInstance().setBoolean(PREFIX + "disableAnimation", disable);
    }

    void changePushMessage(boolean on) {
        mEnablePushMessage = on;
        SPHelper.getInstance().setBoolean(PREFIX + "pushMessage", on);
    }

    void changeRecommend(boolean on) {
        mEnableRecommend = on;
        SPHelper.getInstance().setBoolean(PREFIX + "recommend", on);
    }
}
