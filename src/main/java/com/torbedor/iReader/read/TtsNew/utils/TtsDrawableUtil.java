package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.plugin.PluginRely;

/** Drawables of the app's resources by id. */
public class TtsDrawableUtil {

    public static Drawable getDrawable(int resId) {
        return PluginRely.getDrawable(resId);
    }
}
