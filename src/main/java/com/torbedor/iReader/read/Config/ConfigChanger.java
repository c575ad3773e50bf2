/*
 * Applies reader setting changes. Each method writes the new value into Config_Read or
 * Config_General, and those save it through SPHelper. The page-look methods then rebuild the
 * cached RenderConfig from the saved values. getRenderConfig returns the snapshot from the last
 * rebuild, so settings whose method skips the rebuild are not reflected in it until a later
 * page-look change or a new ConfigChanger.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * Changes reader settings from the setting screens and the reader menus: each call updates
 * Config_Read or Config_General and saves the value. getRenderConfig gives the page look that
 * follows from them.
 */
public class ConfigChanger {
    private final Config_Read read;
    private final Config_General general;
    private RenderConfig renderConfig;

    public ConfigChanger() {
        // Both configs come from the ConfigMgr singleton, so a change made here is seen by every
        // other holder of those objects.
        read = ConfigMgr.getInstance().getReadConfig();
        general = ConfigMgr.getInstance().getGeneralConfig();
        // Built once in the constructor, so getRenderConfig never returns null.
        renderConfig = read.buildRenderConfig();
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /**
     * buildRenderConfig re-reads font size, colours and background image from the preferences, so
     * this must run after the matching put call, not before it.
     */
    private void rebuild() {
        renderConfig = read.buildRenderConfig();
    }

    // ---- page look ----

    public void sizeTo(int fontSize) {
        read.putInt("fontSize", fontSize);
        rebuild();
    }

    public void fontFamilyTo(String family, String showName, int type) {
        // buildRenderConfig takes the font family from these fields, not from the preferences, so
        // the fields are set before rebuild; the puts keep the values across restarts.
        read.mFontFamily = family;
        read.mFontFamilyShowName = showName;
        read.putString("fontFamily", family);
        read.putString("fontShowName", showName);
        rebuild();
    }

    public void fontColorTo(int color) {
        read.putInt("fontColor", color);
        rebuild();
    }

    public void bgColorTo(int color) {
        read.putInt("bgColor", color);
        // Choosing a colour clears the saved image path. An empty path means no background image
        // (ConfigMgr.getConfig_UserStore treats it so), so the colour shows instead.
        read.putString("bgImg", "");
        rebuild();
    }

    public void bgImgTo(String path, String name, boolean refresh) {
        read.putString("bgImg", path);
        rebuild();
    }

    public void useBgImg(boolean use) {
        // Turning the image off clears its path. Turning it on only rebuilds and keeps whatever
        // path bgImgTo saved earlier.
        if (!use) {
            read.putString("bgImg", "");
        }
        rebuild();
    }

    public void lineSpaceTo(float space) {
        read.putFloat("lineSpace", space);
    }

    public void sectSpaceTo(float space) {
        read.putFloat("sectSpace", space);
    }

    public void paddingLRTo(int padding, boolean refresh) {
        read.putInt("paddingLR", padding);
    }

    public void paddingTBTo(int padding, boolean refresh) {
        read.putInt("paddingTB", padding);
    }

    public void themeTo(String theme, boolean refresh) {
        // The theme record copies its font and background colours from a freshly built
        // RenderConfig, so it matches the colours saved at the moment of the call.
        read.changeThemeTo(theme, read.buildRenderConfig());
        rebuild();
    }

    public void styleTo(String style) {
        read.mUseStyle = style;
        read.putString("style", style);
    }

    public void layoutTo(String layout, int type, boolean refresh) {
        read.mUseLayout = layout;
        read.putString("layout", layout);
    }

    public void changeHVLayout(boolean vertical) {
        read.changeHVLayout(vertical);
    }

    public void changeLauguage(boolean traditional) {
        read.mLanguage = traditional;
        read.putBoolean("language", traditional);
    }

    // ---- night and brightness ----

    public void enableNightMode(boolean night, boolean refresh) {
        // The night flag goes to the general config first because buildRenderConfig picks its
        // night default colours from it. For example, with night on and no saved bgColor, the
        // rebuilt config gets the night background.
        general.changeNight(night);
        read.mRead_Theme.themeStyle = night;
        rebuild();
    }

    public void enableNightMode(boolean night, int bookType) {
        // Forwards with refresh set to true; the book type is not read.
        enableNightMode(night, true);
    }

    public void brightnessTo(float brightness) {
        read.mBrightness = brightness;
        read.putFloat("brightness", brightness);
    }

    public void neightBrightnessTo(float brightness) {
        read.mBrightnessForNight = brightness;
        read.putFloat("brightnessNight", brightness);
    }

    public void enableAutoBrightness(boolean on) {
        read.enableAutoBrightness(on);
    }

    public void enableNeightAutoBrightness(boolean on) {
        read.mEnableAutoBrightnessForNight = on;
        read.putBoolean("autoBrightnessNight", on);
    }

    // ---- paging ----

    public void turnBookEffectTo(int mode, boolean scrollUnsupported) {
        read.changeTurnBookEffectTo(mode);
    }

    public void readModeTo(Config_Read.ReadMode mode) {
        // Saved as the enum ordinal (Read is 0, Scroll is 1), so reordering ReadMode would change
        // the meaning of stored values.
        read.putInt("readMode", mode.ordinal());
    }

    public void autoScrollEffectTo(int effect) {
        // This goes to a separate "ReadSetting" preference file rather than through the
        // config_read_ prefix, and no Config_Read field holds it.
        APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode()).edit()
                .putInt("AutoScrollMode", effect).apply();
    }

    public void autoScrollSpeedTo(int speed) {
        read.mAutoScrollSpeed = speed;
        read.putInt("autoScrollSpeed", speed);
    }

    public void screenDirectionTo(int direction) {
        read.changeScreenDirctionTo(direction);
    }

    public void enableTwoPage(boolean on) {
        read.enableTwoPage(on);
    }

    public void enableFullScreenNextPage(boolean on) {
        read.mEnableFullScreenNextPage = on;
        read.putBoolean("fullScreenNext", on);
    }

    public void enableVolumeKey(boolean on) {
        read.mEnableVolumeKey = on;
        read.putBoolean("volumeKey", on);
    }

    // ---- bars ----

    public void enableShowSysBar(boolean on) {
        read.mEnableShowSysBar = on;
        read.putBoolean("sysBar", on);
    }

    public void enableShowImmersive(boolean on) {
        read.mEnableShowImmersive = on;
        read.putBoolean("immersive", on);
    }

    public void enableShowTopInfoBar(boolean on) {
        read.mEnableShowTopInfobar = on;
        read.putBoolean("topInfobar", on);
    }

    public void enableShowBottomInfoBar(boolean on) {
        read.mEnableShowBottomInfobar = on;
        read.putBoolean("bottomInfobar", on);
    }

    public void enableShowBatteryNumber(boolean on) {
        read.mEnableShowBatteryNumber = on;
        read.putBoolean("batteryNumber", on);
    }

    public void restReadProgStyleTo(int style) {
        read.mCustomReadProgStyle = style;
        read.putInt("progStyle", style);
    }

    public void restReadProgressModeTo(int mode) {
        read.mCustomReadProgressMode = mode;
        read.putInt("progMode", mode);
    }

    // ---- rest reminder and screen light ----

    public void restMindTimeTo(int minutes) {
        read.mRestMindTime = minutes;
        read.putInt("restMind", minutes);
    }

    public void customLightUpTimeTo(int minutes) {
        read.mCustomLightUpTime = minutes;
        read.putInt("lightUpTime", minutes);
    }

    // ---- TTS ----

    public void ttsModeTo(int mode) {
        read.mTTSMode = mode;
        read.putInt("ttsMode", mode);
    }

    public void ttsSpeedTo(int speed) {
        read.mTTSSpeed = speed;
        read.putInt("ttsSpeed", speed);
    }

    public void ttsVoiceLocalTo(String voice) {
        // Only the voice id is saved here; the display name is kept apart through
        // changeTTSVoiceNameLocalTo or changeTTSVoiceNameOnlineTo.
        read.changeTTSVoiceLocalTo(voice);
    }

    public void ttsVoiceOnlineTo(String voice) {
        read.changeTTSVoiceOnlineTo(voice);
    }

    /** Eye protection (a warm filter over the page) on or off. */
    public void enableProtectEyes(boolean on) {
        read.changeProtectEyes(on);
    }

    // ---- general ----

    public void changeShowFloat(boolean show) {
        // Config_General's change methods for these switches are package-private, so code outside
        // this package changes them through here.
        general.changeShowFloat(show);
    }

    public void disableAnimation(boolean disable) {
        general.changeDisableAnimation(disable);
    }

    public void enablePushMessageSwitch(boolean on) {
        general.changePushMessage(on);
    }

    public void enableRecommend(boolean on) {
        general.changeRecommend(on);
    }
}
