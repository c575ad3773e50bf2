package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * Resource values of the current app theme. Skins are not loaded here, so the default theme is
 * always on and every value comes from the app's own resources.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private Resources resources() {
        return APP.getAppContext().getResources();
    }

    public int getColor(int id) {
        return resources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return resources().getDrawable(id);
    }

    public boolean getBoolean(int id) {
        return resources().getBoolean(id);
    }

    public int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public boolean isDefaultTheme() {
        return true;
    }
}
