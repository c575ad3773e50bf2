package startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * Start-up state kept between launches: named lists of paths (comma separated in the
 * preferences) and a state flag refreshed after the permission prompt.
 */
public class AppConfig {

    /** Key of the paths that were open when the app last went away. */
    public static final String ACTIVE_PATHS = "active_paths";
    private static final String PREFS = "startup_config";

    private static boolean sStateReady;

    public interface StateCallback {
        void onResult(boolean result);
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String[] readPaths(String key) {
        String value = prefs().getString(key, "");
        return TextUtils.isEmpty(value) ? new String[0] : value.split(",");
    }

    public static void writePaths(String key, String[] paths) {
        prefs().edit().putString(key, paths == null ? "" : TextUtils.join(",", paths)).apply();
    }

    /** Marks the state as read again (after a permission change). */
    public static void refreshState() {
        sStateReady = true;
    }

    public static boolean isStateReady() {
        return sStateReady;
    }
}
