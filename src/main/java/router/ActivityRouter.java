/*
 * Forwards page opening to PluginLauncher unchanged, except that the short open overload fills in
 * the defaults.
 */
package router;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginLauncher;

/**
 * 按 url 打开页面（插件页 plugin://名称/页面、网页），转给 PluginLauncher。
 */
public class ActivityRouter {

    public static String getPluginPath(String pluginName) {
        return PluginLauncher.getPluginPath(pluginName);
    }

    /**
     * Passes requestCode -1, so no result is awaited, and turns the animation on.
     */
    public static void open(Activity activity, String url, Bundle args) {
        PluginLauncher.open(activity, url, args, -1, true);
    }

    /** requestCode 大于等于 0 时等待结果；newActivity 不起作用，页面总在新的容器页中打开 */
    public static void open(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        PluginLauncher.openPage(newActivity, activity, url, args, requestCode, anim);
    }

    public static void launch(Activity activity, String url, Bundle args) {
        PluginLauncher.launch(activity, url, args);
    }
}
