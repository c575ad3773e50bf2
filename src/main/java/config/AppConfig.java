package config;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;

import app.support.InitConfig;

import org.json.JSONObject;

/**
 * The app's server configuration ("sp_init_config", loaded by InitConfig): {@link #current} is
 * its body once one was loaded, {@link #instance} exists from the first load on. Also small app
 * level helpers (main thread, settings page, Wi-Fi check).
 */
public class AppConfig {

    /** Told when the signed-in account changes, so the configuration can follow. */
    public interface AccountListener {
        void onAccountChange(boolean isLogin);
    }

    private static final String KEY_INIT_CONFIG = "sp_init_config";
    private static final int NET_TYPE_WIFI = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static volatile AppConfig instance;
    /** Body of the configuration last loaded; null before any. */
    public static volatile JSONObject current;

    /** Loads the stored configuration and asks the server for a new one. */
    public static void refreshConfig() {
        reload();
        InitConfig.refreshConfig();
    }

    /** Reads the stored configuration again. */
    public static synchronized void reload() {
        InitConfig.loadCachedConfig();
        String stored = SPHelper.getInstance().getString(KEY_INIT_CONFIG, null);
        JSONObject body = null;
        if (!TextUtils.isEmpty(stored)) {
            try {
                body = new JSONObject(stored).optJSONObject("body");
            } catch (Exception ignored) {
                body = null;
            }
        }
        current = body;
        if (instance == null) {
            instance = new AppConfig();
        }
    }

    /** Runs r on the main thread, after what is queued there now. */
    public static void execute(Runnable r) {
        if (r != null) {
            MAIN.post(r);
        }
    }

    /** Wi-Fi transfer needs Wi-Fi: false (with a tip) without it. */
    public static boolean checkAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Device.getNetType() != NET_TYPE_WIFI) {
            PluginRely.showToast("请先连接WIFI");
            return false;
        }
        return true;
    }

    /** Opens the system page of the app packageName (its permissions). */
    public static void openAppSettings(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
