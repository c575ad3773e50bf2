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

    /**
     * Switches the skin: mode 0 is the default theme; another mode needs the skin package at
     * skinPath. Skin packages are not loaded here, so the choice is only recorded.
     */
    public void setThemeMode(int mode, String skinPath, ba.ThemeSkinCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        boolean ok = mode == 0 || (skinPath != null && new java.io.File(skinPath).isFile());
        if (ok) {
            com.torbedor.iReader.DB.SPHelper.getInstance().setInt("theme_mode", mode);
            com.torbedor.iReader.DB.SPHelper.getInstance().setString("theme_skin_path", mode == 0 ? "" : skinPath);
        }
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }
    }
}
