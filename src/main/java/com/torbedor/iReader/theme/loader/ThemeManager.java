package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.DB.SPHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Resource values of the current app theme. A skin file holds "resource name=value" lines (UTF-8):
 * colours ("#3c3c3c"), booleans, and colours for drawables. A value the chosen skin holds comes
 * from it, any other from the app's own resources. The choice is kept in SPHelper, so it holds
 * after a restart.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private String mSkinPath;
    private Properties mSkin = new Properties();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    private Resources resources() {
        return APP.getAppContext().getResources();
    }

    /** The chosen skin's value for the resource id, or null: read again when the choice changes. */
    private synchronized String skinValue(int id) {
        String path = SPHelper.getInstance().getString("theme_skin_path", "");
        if (!path.equals(mSkinPath)) {
            mSkinPath = path;
            mSkin = new Properties();
            if (!path.isEmpty()) {
                try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                    mSkin.load(in);
                } catch (IOException e) {
                    // A skin file that is gone leaves the app's own values.
                }
            }
        }
        return mSkin.getProperty(resources().getResourceEntryName(id));
    }

    public int getColor(int id) {
        String value = skinValue(id);
        return value != null ? Color.parseColor(value) : resources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        String value = skinValue(id);
        return value != null ? new ColorDrawable(Color.parseColor(value)) : resources().getDrawable(id);
    }

    public boolean getBoolean(int id) {
        String value = skinValue(id);
        return value != null ? Boolean.parseBoolean(value) : resources().getBoolean(id);
    }

    public int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public boolean isDefaultTheme() {
        return SPHelper.getInstance().getInt("theme_mode", 0) == 0;
    }

    /**
     * Switches the skin: mode 0 is the default theme; another mode needs the skin file at
     * skinPath, whose values are read on the next lookup.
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
