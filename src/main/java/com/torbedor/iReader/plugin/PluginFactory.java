package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the AbsPlugin object of a plugin name, and opens the search plugin.
 */
public class PluginFactory {

    /** Plugins with a host class of their own (loaded by name, constructor (String name)). */
    private static final Map<String, String> PLUGIN_CLASSES = new HashMap<>();

    static {
        PLUGIN_CLASSES.put("plugin_dict", "e9.DictPlugin");
        PLUGIN_CLASSES.put("plugin_dict2", "dict.DictQueryHelper");
    }

    private static final String SEARCH_PLUGIN = "pluginwebdiff_djsearch";

    public static AbsPlugin createPlugin(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String className = PLUGIN_CLASSES.get(name);
        if (className != null) {
            try {
                return (AbsPlugin) Class.forName(className).getConstructor(String.class).newInstance(name);
            } catch (Exception e) {
                // falls back to the plain plugin below
            }
        }
        return new AbsPlugin(name);
    }

    public static void launchSearchPlugin(Activity activity, int from) {
        launchSearchPlugin(activity, from, null);
    }

    public static void launchSearchPlugin(Activity activity, int from, String keyword) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(keyword)) {
            bundle.putString("keyWord", keyword);
        }
        launchSearchPlugin(activity, bundle, from);
    }

    /** Opens the search page; from says which screen asked (1 shelf, 2 library, 3 history). */
    public static void launchSearchPlugin(Activity activity, Bundle bundle, int from) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt("searchFrom", from);
        // the maker's search plugin is not served: the backend serves the search page at its path
        String url = PluginLauncher.getPluginUrl(SEARCH_PLUGIN) + "/SearchFragment";
        if (!TextUtils.isEmpty(args.getString("keyWord"))) {
            url += "?keyWord=" + Uri.encode(args.getString("keyWord"));
        }
        PluginLauncher.launch(activity, URL.appendURLParam(url), args);
    }
}
