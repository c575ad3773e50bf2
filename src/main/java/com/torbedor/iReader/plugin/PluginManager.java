package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.dync.PluginLauncher;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plugins installed on this device. Each plugin lives in its own folder
 * (files/plugins/NAME/) with a "plugin.meta" manifest (JSON: name, version, desc, type, package)
 * and, for code plugins, a "plugin.apk" whose classes are loaded on demand.
 */
public class PluginManager {

    public static final String AD_PLUGIN = "pluginwebdiff_djad";

    private static final String META = "plugin.meta";
    private static final String APK = "plugin.apk";

    private static final Map<String, PluginClassLoader> sLoaders = new ConcurrentHashMap<>();

    public static String getPluginDir(String name) {
        Context context = APP.getAppContext();
        return new File(context.getFilesDir(), "plugins/" + name).getAbsolutePath() + "/";
    }

    private static JSONObject readMeta(String name) {
        File meta = new File(getPluginDir(name), META);
        if (!meta.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(meta)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstall(String name) {
        return !TextUtils.isEmpty(name) && readMeta(name) != null;
    }

    /** Whether the plugin's package file is on disk. */
    public static boolean hasPackage(String name) {
        return new File(getPluginDir(name), APK).isFile()
                || (isInstall(name) && getPluginType(name) == AbsPlugin.TYPE_RESOURCE);
    }

    /** Installed version, "" when not installed. */
    public static String getPluginVersion(String name) {
        JSONObject meta = readMeta(name);
        return meta == null ? "" : meta.optString("version", "");
    }

    public static int getPluginType(String name) {
        JSONObject meta = readMeta(name);
        if (meta != null && meta.has("type")) {
            return meta.optInt("type", AbsPlugin.TYPE_CODE);
        }
        return new File(getPluginDir(name), APK).isFile() || name.startsWith("pluginweb")
                ? AbsPlugin.TYPE_CODE : AbsPlugin.TYPE_RESOURCE;
    }

    /** Package of the plugin's classes, from its manifest. */
    public static String getPluginPackage(String name) {
        JSONObject meta = readMeta(name);
        return meta == null ? "" : meta.optString("package", "");
    }

    /** Manifests of all installed plugins by name; empty when there are none. */
    public static Map<String, Plug_Manifest> getInstalledPlugin() {
        Map<String, Plug_Manifest> result = new HashMap<>();
        File[] dirs = new File(APP.getAppContext().getFilesDir(), "plugins").listFiles();
        if (dirs == null) {
            return result;
        }
        for (File dir : dirs) {
            JSONObject meta = readMeta(dir.getName());
            if (meta != null) {
                Plug_Manifest manifest = Plug_Manifest.fromJson(meta);
                if (TextUtils.isEmpty(manifest.name)) {
                    manifest.name = dir.getName();
                }
                result.put(dir.getName(), manifest);
            }
        }
        return result;
    }

    public static boolean isLoaded(String name) {
        return name != null && sLoaders.containsKey(name);
    }

    /** Creates the class loader of an installed code plugin; false when it cannot be loaded. */
    public static synchronized boolean loadDiffPlugin(String name) {
        if (isLoaded(name)) {
            return true;
        }
        if (!isInstall(name)) {
            return false;
        }
        File apk = new File(getPluginDir(name), APK);
        if (!apk.isFile()) {
            return false;
        }
        File odex = new File(getPluginDir(name), "odex");
        odex.mkdirs();
        try {
            sLoaders.put(name, new PluginClassLoader(name, apk.getAbsolutePath(), odex.getAbsolutePath(),
                    PluginManager.class.getClassLoader()));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Loads the installed version of the plugin (the newest one installed). */
    public static boolean loadLastVersionDiffPlugin(String name) {
        return loadDiffPlugin(name);
    }

    /** Opens the plugin's dex on a background thread, so the first page opens faster. */
    public static void preLoadDexFile(final String name) {
        final PluginClassLoader loader = sLoaders.get(name);
        if (loader == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loader.loadClass(PluginManager.class.getName());
                } catch (Throwable ignored) {
                }
            }
        }, "plugin-preload").start();
    }

    /** Loads the ad plugin when it is installed; from names the launch that asks (for logs). */
    public static boolean installAdPlugin(String from) {
        return loadDiffPlugin(AD_PLUGIN);
    }

    public static PluginClassLoader getClassLoader(String name) {
        return name == null ? null : sLoaders.get(name);
    }

    public static String getPluginPath(String name) {
        return PluginLauncher.getPluginPath(name);
    }

    public static void startPluginFragment(Activity activity, String path, Bundle bundle) {
        PluginLauncher.startPluginFragment(activity, path, bundle, -1, true);
    }
}
