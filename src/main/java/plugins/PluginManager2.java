/*
 * Static pass-throughs from the reading screen to PluginLauncher; nothing is kept between calls.
 * Four methods (openPluginPage, openPage, open and startPluginFragment) forward their arguments
 * unchanged to PluginLauncher.openPage. openUrl and openPlugin both forward to
 * PluginLauncher.open, which takes no newActivity flag.
 */
package plugins;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginLauncher;

/** Opens plugin pages and web pages from the reading screen, through PluginLauncher. */
public class PluginManager2 {

    public static String getPluginPath(String pluginName) {
        return PluginLauncher.getPluginPath(pluginName);
    }

    /**
     * Fixes requestCode to -1 and anim to true, and goes to PluginLauncher.startPluginFragment,
     * unlike startPluginFragment below, which goes to openPage.
     */
    public static void startFragment(Activity activity, String url, Bundle args) {
        PluginLauncher.startPluginFragment(activity, url, args, -1, true);
    }

    public static void openPluginPage(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.openPage(newActivity, activity, url, args, requestCode, anim);
    }

    public static void openPage(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.openPage(newActivity, activity, url, args, requestCode, anim);
    }

    public static void open(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.openPage(newActivity, activity, url, args, requestCode, anim);
    }

    public static void openUrl(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.open(activity, url, args, requestCode, anim);
    }

    public static void openPlugin(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.open(activity, url, args, requestCode, anim);
    }

    public static void startPluginFragment(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.openPage(newActivity, activity, url, args, requestCode, anim);
    }
}
