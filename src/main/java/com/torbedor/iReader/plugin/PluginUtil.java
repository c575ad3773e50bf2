package com.torbedor.iReader.plugin;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;

/** Where plugins live on disk and which version of a plugin is the newest known one. */
public class PluginUtil {
    /** Preference key prefix of the newest version the server announced for a plugin. */
    public static final String KEY_NEWEST_VERSION = "plugin_newest_version_";

    /** The plugin's folder, ending with a separator. */
    public static String getPlugDir(String name) {
        return PluginManager.getPluginDir(name);
    }

    /** The newest version known for the plugin: the announced one, else the installed one. */
    public static double getPluginNewestVersion(String name) {
        float announced = SPHelper.getInstance().getFloat(KEY_NEWEST_VERSION + name, 0f);
        return announced > 0 ? announced : new AbsPlugin(name).getVersion();
    }

    /** Where older app versions kept a downloaded plugin package of that file name (beside the books). */
    public static String getOldVersionZipPath(String fileName) {
        return PATH.getBookDir() + "plugins/" + fileName;
    }
}
