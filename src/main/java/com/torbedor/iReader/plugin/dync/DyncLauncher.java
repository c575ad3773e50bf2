package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/** Opens a page (web url, page:// or plugin:// address) in the app's page container. */
public class DyncLauncher {

    public static void open(Activity activity, String url, Bundle args) {
        if (activity == null || url == null) {
            return;
        }
        PluginLauncher.open(activity, url, args, -1, true);
    }
}
