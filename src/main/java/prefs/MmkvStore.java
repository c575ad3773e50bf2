package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

import java.util.Set;

/**
 * Named key-value stores of the app, kept as SharedPreferences files.
 */
public class MmkvStore {

    private static Context context() {
        return APP.getAppContext();
    }

    protected SharedPreferences openPrefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Keys stored under name, or null when the store cannot be read. */
    protected Set<String> allKeys(String name) {
        Context c = context();
        return c == null ? null : c.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().keySet();
    }

    public static SharedPreferences.Editor openEditor(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
