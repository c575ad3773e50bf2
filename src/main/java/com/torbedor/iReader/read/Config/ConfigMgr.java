package com.torbedor.iReader.read.Config;

import java.util.LinkedHashMap;
import java.util.Map;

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
}
