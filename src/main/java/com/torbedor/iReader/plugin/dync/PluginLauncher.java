package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Opens pages by url. "plugin://NAME/Fragment?query" names a fragment class of plugin NAME (a
 * simple name is taken in the package of the plugin's manifest); http(s) urls open in a
 * WebFragment. Pages open in ActivityContainer, which asks launch(url, extras) for its fragment.
 */
public class PluginLauncher {

    public static final String SCHEME = "plugin://";

    public static String getPluginPath(String pluginName) {
        return SCHEME + pluginName;
    }

    /** The address of a web plugin's pages: they are served by the backend. */
    public static String getPluginUrl(String pluginName) {
        return URL.URL_BASE + "/plugin/" + pluginName;
    }

    public static boolean isPluginUrl(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /** Name of the plugin a plugin url points into, or null. */
    public static String getPluginName(String url) {
        if (!isPluginUrl(url)) {
            return null;
        }
        String rest = url.substring(SCHEME.length());
        int end = rest.indexOf('/');
        if (end < 0) {
            end = rest.indexOf('?');
        }
        return end < 0 ? rest : rest.substring(0, end);
    }

    /**
     * The plugin url of a host fragment class when a loaded plugin carries that class's
     * replacement (same simple name in the plugin's package), else null.
     */
    public static String getFragmentUrl(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        for (String name : PluginManager.getInstalledPlugin().keySet()) {
            String pkg = PluginManager.getPluginPackage(name);
            PluginClassLoader loader = PluginManager.getClassLoader(name);
            if (loader == null || TextUtils.isEmpty(pkg)) {
                continue;
            }
            try {
                loader.loadClass(pkg + "." + simpleName);
                return getPluginPath(name) + "/" + simpleName;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    /** The fragment of a plugin url with args (plus the url's query), or null if not loadable. */
    public static BaseFragment loadFragment(String url, Bundle args) {
        String name = getPluginName(url);
        if (name == null || !PluginManager.loadDiffPlugin(name)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.length() < 2) {
            return null;
        }
        String className = path.substring(1);
        if (className.indexOf('.') < 0) {
            String pkg = PluginManager.getPluginPackage(name);
            if (TextUtils.isEmpty(pkg)) {
                return null;
            }
            className = pkg + "." + className;
        }
        try {
            Class<?> clazz = PluginManager.getClassLoader(name).loadClass(className);
            BaseFragment fragment = (BaseFragment) clazz.getDeclaredConstructor().newInstance();
            fragment.setArguments(buildArgs(url, args));
            return fragment;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bundle buildArgs(String url, Bundle args) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                if (!bundle.containsKey(key)) {
                    bundle.putString(key, uri.getQueryParameter(key));
                }
            }
        }
        bundle.putString(WebFragment.KEY_URL, url);
        return bundle;
    }

    /**
     * The fragment ActivityContainer shows for a url: web pages in a WebFragment, plugin pages
     * from their plugin, or the plugin download page while the plugin is not installed.
     */
    public static BaseFragment launch(String url, Bundle args) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isPluginUrl(url)) {
            BaseFragment fragment = loadFragment(url, args);
            if (fragment == null && !PluginManager.isInstall(getPluginName(url))) {
                fragment = LoadPluginFragment.newInstanceWithArgs(buildArgs(url, args));
            }
            return fragment;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return WebFragment.newInstanceWithArgs(buildArgs(url, args));
        }
        if (url.startsWith(PAGE_MAIN)) {
            return loadHostFragment(url, args);
        }
        return null;
    }

    /** "page://main/Name?query": a fragment of the app itself, by simple name. */
    public static final String PAGE_MAIN = "page://main/";
    private static final String[] HOST_PACKAGES = {"com.torbedor.iReader.ui.fragment.", "com.torbedor.iReader.read.history.ui."};

    private static BaseFragment loadHostFragment(String url, Bundle args) {
        String name = Uri.parse(url).getLastPathSegment();
        for (String pkg : HOST_PACKAGES) {
            try {
                Class<?> clazz = Class.forName(pkg + name);
                BaseFragment fragment;
                try {
                    fragment = (BaseFragment) clazz.getMethod("newInstance").invoke(null);
                } catch (NoSuchMethodException e) {
                    fragment = (BaseFragment) clazz.getDeclaredConstructor().newInstance();
                }
                fragment.setArguments(buildArgs(url, args));
                return fragment;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** The app's activity (from its manifest) that a "page://main/Name" url names, or null. */
    private static String getHostActivity(String url) {
        String name = "." + Uri.parse(url).getLastPathSegment();
        Context context = APP.getAppContext();
        try {
            for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.endsWith(name)) {
                    return info.name;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Opens url in a new ActivityContainer, or the app's activity that a page://main url names;
     * requestCode >= 0 asks for a result.
     */
    public static void open(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity from = activity != null ? activity : APP.getCurrActivity();
        Intent intent = new Intent(from != null ? from : APP.getAppContext(), ActivityContainer.class);
        String hostActivity = url.startsWith(PAGE_MAIN) ? getHostActivity(url) : null;
        if (hostActivity != null) {
            intent.setClassName(APP.getAppContext(), hostActivity);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("url", url);
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getAppContext().startActivity(intent);
            return;
        }
        if (requestCode >= 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
        if (!anim) {
            from.overridePendingTransition(0, 0);
        }
    }

    public static void openPage(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        open(activity, url, args, requestCode, anim);
    }

    public static void launchPage(boolean newActivity, Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        open(activity, url, args, requestCode, anim);
    }

    public static void startPluginFragment(Activity activity, String url, Bundle args, int requestCode, boolean anim) {
        open(activity, url, args, requestCode, anim);
    }

    public static void launch(Activity activity, String url, Bundle args) {
        open(activity, url, args, -1, true);
    }

    public static void openUrl(Activity activity, String url, Bundle args) {
        open(activity, url, args, -1, true);
    }

    /** Opens an online page (book detail, store...). */
    public static void startOnline(Activity activity, String url, Bundle args) {
        open(activity, url, args, -1, true);
    }

    /** Opens plugin urls and answers true; any other url is left to the caller. */
    public static boolean tryLaunch(boolean newActivity, Activity activity, String url, Bundle args, boolean anim) {
        if (!isPluginUrl(url)) {
            return false;
        }
        open(activity, url, args, -1, anim);
        return true;
    }
}
