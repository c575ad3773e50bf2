package com.torbedor.iReader.read.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import n8.ThemeItem;
import style.ReadLayout;
import style.ReadStyle;

/**
 * Holds the reader settings (Config_Read) and the app-wide ones (Config_General), and the
 * styles, themes and layouts the reader offers.
 */
public class ConfigMgr {
    private static volatile ConfigMgr instance;

    public final Config_Read readConfig;
    private final Config_General generalConfig;
    /** True while a book from a restored backup database is being opened. */
    public boolean mBakDBBookOpening;

    private final Map styles = new LinkedHashMap();
    private final Map themes = new LinkedHashMap();
    private final Map layouts = new LinkedHashMap();

    private ConfigMgr() {
        generalConfig = new Config_General();
        readConfig = new Config_Read(generalConfig);
        addDefaults();
    }

    /**
     * The built-in offer: three spacing styles, each with the page layout of the same key (the
     * style window pairs them by key), and the plain-colour themes of n8.ThemeStyle.
     */
    @SuppressWarnings("unchecked")
    private void addDefaults() {
        String[][] styleDefs = {
                // key, label resource, line spacing, paragraph spacing, margins left/right, top/bottom
                {"style_compressed", "def", "1.2", "0.6", "0.15", "0.2"},
                {"style_normal", "publish", "1.5", "1.0", "0.2", "0.25"},
                {"style_loose", "fresh", "1.8", "1.4", "0.25", "0.3"},
        };
        for (String[] def : styleDefs) {
            styles.put(def[0], new ReadStyle(def[0], def[1], Float.parseFloat(def[2]), Float.parseFloat(def[3])));
            layouts.put(def[0], new ReadLayout(def[0], Float.parseFloat(def[4]), Float.parseFloat(def[5])));
        }
        String[] themeKeys = {"theme_bg_default", "theme_bg_white", "theme_bg_green", "theme_bg_pink",
                "theme_bg_blue", "theme_bg_yellow", "theme_bg_yejian"};
        for (String key : themeKeys) {
            themes.put(key, new ThemeItem(key, key, ""));
        }
    }

    public static ConfigMgr getInstance() {
        if (instance == null) {
            synchronized (ConfigMgr.class) {
                if (instance == null) {
                    instance = new ConfigMgr();
                }
            }
        }
        return instance;
    }

    public Config_Read getReadConfig() {
        return readConfig;
    }

    public Config_General getGeneralConfig() {
        return generalConfig;
    }

    public Map getStyles() {
        return styles;
    }

    public Map getThemes() {
        return themes;
    }

    public Map getLayouts() {
        return layouts;
    }

    /** The reader's own background and font colour, as saved in the read config. */
    public theme.UserStoreConfig getConfig_UserStore() {
        com.torbedor.iReader.read.Core.RenderConfig render = readConfig.buildRenderConfig();
        theme.UserStoreConfig config = new theme.UserStoreConfig();
        config.bgImagePath = render.getBgImgPath();
        config.useBgImage = config.bgImagePath != null && config.bgImagePath.length() > 0;
        config.bgColor = render.getBgColor();
        config.fontColor = render.getFontColor();
        return config;
    }

    /** The value reported to analytics for a theme or style key: the key without its "theme_" prefix. */
    public static String getThemeEventValue(String key) {
        if (key == null) {
            return "";
        }
        return key.startsWith("theme_") ? key.substring("theme_".length()) : key;
    }
}
