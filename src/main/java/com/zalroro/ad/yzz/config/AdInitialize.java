package com.zalroro.ad.yzz.config;

/**
 * Settings of the YZZ ad pages shared by its dialogs and web page. darkMode makes them lay a dark
 * mask over their content; it is read each time a page is created.
 */
public class AdInitialize {

    private static volatile AdInitialize sInstance;

    public volatile boolean darkMode;

    public static AdInitialize getInstance() {
        if (sInstance == null) {
            synchronized (AdInitialize.class) {
                if (sInstance == null) {
                    sInstance = new AdInitialize();
                }
            }
        }
        return sInstance;
    }

    public boolean isDarkModeEnabled() {
        return darkMode;
    }
}
