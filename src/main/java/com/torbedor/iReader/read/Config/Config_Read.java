/*
 * Loads every reader setting from SPHelper into public fields when built, using a default for any
 * key never saved. Changes are written back by the change and enable methods, which set a field
 * and save it under "config_read_" plus the key. Font size, colours and background image have no
 * field: buildRenderConfig reads them from the preferences on every call. It uses Config_General's
 * night flag to choose the night default colours. The put methods save a key without touching any
 * field, so the caller must keep the matching field in step.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * Reader settings: page effect, theme, brightness, bars, TTS voices... kept in
 * SharedPreferences through SPHelper. Fields are read directly; changes go through the
 * change/enable methods here or ConfigChanger, which save them.
 */
public class Config_Read {
    private static final String PREFIX = "config_read_";

    /** The current reading theme. name and themeName both hold its name. */
    public static class ReadTheme {
        public String themeName;
        public String name;
        /** True for a night theme. */
        public boolean themeStyle;
        public int color;
        public int bgColor;
        public boolean customBg;

        /**
         * Both name fields get the theme key. The colours are copied from the given config as a
         * snapshot, so later colour changes do not show here until set is called again.
         */
        void set(String theme, RenderConfig config, boolean night) {
            themeName = name = theme;
            themeStyle = night;
            color = config.getFontColor();
            bgColor = config.getBgColor();
        }

        public void setCustomBg(boolean customBg) {
            this.customBg = customBg;
        }
    }

    /** Page mode: pages turned, or text scrolled. */
    public enum ReadMode {
        Read,
        Scroll
    }

    private final Config_General general;

    /** Window insets of the system bars (cut-outs, gesture bar) the pages must leave free. */
    public static int mSystemWindowInsetLeft;
    public static int mSystemWindowInsetRight;
    public static int mSystemWindowInsetBottom;

    /**
     * Created with the object, so the set call at the end of the constructor always has a record
     * to fill.
     */
    public ReadTheme mRead_Theme = new ReadTheme();
    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    public int mBookEffectMode;
    public int mScreenDirection;
    public boolean mProtectEyes;
    public boolean mEnableShowSysBar;
    public boolean mEnableShowImmersive;
    public boolean mEnableTwoPage;
    /** True for traditional Chinese. */
    public boolean mLanguage;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    public float mBrightness;
    public float mBrightnessForNight;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableVolumeKey;
    public boolean mEnableShowPositionByPage;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mIsVLayout;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableShowBatteryNumber;
    public boolean mEnableEpubChangeFont;
    public int mRestMindTime;
    public int mAutoScrollSpeed;
    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    public int mCustomLightUpTime;
    public int mTTSMode;
    public int mTTSSpeed;
    public int mEbk3CacheChapLen;
    public int mBookShelfSortMode;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSNameL;
    public String mTTSNameO;
    public String mFontFamily;
    public String mFontFamilyShowName;

    Config_Read(Config_General general) {
        // Assigned first because isNightMode, which buildRenderConfig calls, reads it.
        this.general = general;
        SPHelper sp = SPHelper.getInstance();
        mUseTheme = sp.getString(PREFIX + "theme", "theme_default");
        mUseStyle = sp.getString(PREFIX + "style", "");
        mUseLayout = sp.getString(PREFIX + "layout", "");
        mBookEffectMode = sp.getInt(PREFIX + "effect", 1);
        mScreenDirection = sp.getInt(PREFIX + "direction", 0);
        mProtectEyes = sp.getBoolean(PREFIX + "protectEyes", false);
        mEnableShowSysBar = sp.getBoolean(PREFIX + "sysBar", false);
        mEnableShowImmersive = sp.getBoolean(PREFIX + "immersive", false);
        mEnableTwoPage = sp.getBoolean(PREFIX + "twoPage", false);
        mLanguage = sp.getBoolean(PREFIX + "language", false);
        mEnableAutoBrightness = sp.getBoolean(PREFIX + "autoBrightness", true);
        mEnableAutoBrightnessForNight = sp.getBoolean(PREFIX + "autoBrightnessNight", true);
        mBrightness = sp.getFloat(PREFIX + "brightness", 0.5f);
        mBrightnessForNight = sp.getFloat(PREFIX + "brightnessNight", 0.2f);
        mEnableFullScreenNextPage = sp.getBoolean(PREFIX + "fullScreenNext", false);
        mEnableVolumeKey = sp.getBoolean(PREFIX + "volumeKey", true);
        mEnableShowPositionByPage = sp.getBoolean(PREFIX + "positionByPage", false);
        mEnableSendIdeaOnlyForself = sp.getBoolean(PREFIX + "ideaForSelf", false);
        mIsVLayout = sp.getBoolean(PREFIX + "vLayout", false);
        mEnableShowTopInfobar = sp.getBoolean(PREFIX + "topInfobar", true);
        mEnableShowBottomInfobar = sp.getBoolean(PREFIX + "bottomInfobar", true);
        mEnableShowBatteryNumber = sp.getBoolean(PREFIX + "batteryNumber", false);
        mEnableEpubChangeFont = sp.getBoolean(PREFIX + "epubFont", false);
        mRestMindTime = sp.getInt(PREFIX + "restMind", 0);
        mAutoScrollSpeed = sp.getInt(PREFIX + "autoScrollSpeed", 10);
        mCustomReadProgStyle = sp.getInt(PREFIX + "progStyle", 0);
        mCustomReadProgressMode = sp.getInt(PREFIX + "progMode", 0);
        mCustomLightUpTime = sp.getInt(PREFIX + "lightUpTime", 5);
        mTTSMode = sp.getInt(PREFIX + "ttsMode", 0);
        mTTSSpeed = sp.getInt(PREFIX + "ttsSpeed", 50);
        mEbk3CacheChapLen = sp.getInt(PREFIX + "ebk3CacheChapLen", 3);
        mBookShelfSortMode = sp.getInt(PREFIX + "shelfSort", 1);
        mTTSVoiceL = sp.getString(PREFIX + "ttsVoiceL", "##_##_##");
        mTTSVoiceO = sp.getString(PREFIX + "ttsVoiceO", "##_##_##");
        mTTSNameL = sp.getString(PREFIX + "ttsNameL", "");
        mTTSNameO = sp.getString(PREFIX + "ttsNameO", "");
        mFontFamily = sp.getString(PREFIX + "fontFamily", "");
        mFontFamilyShowName = sp.getString(PREFIX + "fontShowName", "");
        // This runs last because buildRenderConfig reads mFontFamily and mFontFamilyShowName,
        // which must already be loaded.
        mRead_Theme.set(mUseTheme, buildRenderConfig(), general.mEnableNight);
    }

    public boolean isNightMode() {
        return general.mEnableNight;
    }

    /** Immersive reading: the system bars are hidden and the immersive switch is on. */
    public boolean isImmersive() {
        // While the system bars are shown, immersive stays off even if its switch is on.
        return mEnableShowImmersive && !mEnableShowSysBar;
    }

    public RenderConfig buildRenderConfig() {
        RenderConfig config = new RenderConfig();
        SPHelper sp = SPHelper.getInstance();
        config.setFontFamily(mFontFamily);
        config.setFontFamilyShowName(mFontFamilyShowName);
        // Each saved value falls back to the RenderConfig default. For the colours, the fallback
        // in night mode is the night colour, so a saved colour overrides night mode. For example,
        // night on with no saved fontColor gives 0xFF6B6B6B, while a saved colour is used as is.
        config.setFontSize(sp.getInt(PREFIX + "fontSize", config.getFontSize()));
        config.setFontColor(sp.getInt(PREFIX + "fontColor", isNightMode() ? 0xFF6B6B6B : config.getFontColor()));
        config.setBgColor(sp.getInt(PREFIX + "bgColor", isNightMode() ? 0xFF1A1A1A : config.getBgColor()));
        // An empty path means no background image.
        config.setBgImgPath(sp.getString(PREFIX + "bgImg", ""));
        return config;
    }

    /**
     * The caller supplies the config whose colours the theme record copies; ConfigChanger.themeTo
     * and changeReadNight both pass a freshly built one.
     */
    public void changeThemeTo(String theme, RenderConfig config) {
        mUseTheme = theme;
        SPHelper.getInstance().setString(PREFIX + "theme", theme);
        mRead_Theme.set(theme, config, isNightMode());
    }

    /** Switches to a night theme, or back to the day theme remembered in the general config. */
    public void changeReadNight(String theme) {
        // Applies whatever theme key it is given, night or day, with colours built from the
        // current settings.
        changeThemeTo(theme, buildRenderConfig());
    }

    public void setBookShelfSortMode(int mode) {
        // Shelf sort order lives here even though it is not a page setting; it is stored under
        // "shelfSort".
        mBookShelfSortMode = mode;
        SPHelper.getInstance().setInt(PREFIX + "shelfSort", mode);
    }

    public void changeTurnBookEffectTo(int mode) {
        mBookEffectMode = mode;
        SPHelper.getInstance().setInt(PREFIX + "effect", mode);
    }

    public void changeScreenDirctionTo(int direction) {
        mScreenDirection = direction;
        SPHelper.getInstance().setInt(PREFIX + "direction", direction);
    }

    public void changeProtectEyes(boolean on) {
        mProtectEyes = on;
        SPHelper.getInstance().setBoolean(PREFIX + "protectEyes", on);
    }

    public void changeHVLayout(boolean vertical) {
        mIsVLayout = vertical;
        SPHelper.getInstance().setBoolean(PREFIX + "vLayout", vertical);
    }

    public void enableTwoPage(boolean on) {
        mEnableTwoPage = on;
        SPHelper.getInstance().setBoolean(PREFIX + "twoPage", on);
    }

    public void enableAutoBrightness(boolean on) {
        mEnableAutoBrightness = on;
        SPHelper.getInstance().setBoolean(PREFIX + "autoBrightness", on);
    }

    public void changeTTSVoiceLocalTo(String voice) {
        mTTSVoiceL = voice;
        SPHelper.getInstance().setString(PREFIX + "ttsVoiceL", voice);
    }

    public void changeTTSVoiceOnlineTo(String voice) {
        mTTSVoiceO = voice;
        SPHelper.getInstance().setString(PREFIX + "ttsVoiceO", voice);
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        SPHelper.getInstance().setString(PREFIX + "ttsNameL", name);
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        SPHelper.getInstance().setString(PREFIX + "ttsNameO", name);
    }

    // Used by ConfigChanger.

    void putBoolean(String key, boolean value) {
        // Saves only under the prefixed key; the matching field, if any, is left for the caller to
        // set, as ConfigChanger does.
        SPHelper.getInstance().setBoolean(PREFIX + key, value);
    }

    void putInt(String key, int value) {
        SPHelper.getInstance().setInt(PREFIX + key, value);
    }

    void putFloat(String key, float value) {
        SPHelper.getInstance().setFloat(PREFIX + key, value);
    }

    void putString(String key, String value) {
        SPHelper.getInstance().setString(PREFIX + key, value);
    }
}
