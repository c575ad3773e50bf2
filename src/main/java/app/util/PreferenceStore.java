/*
 * Reads and writes single booleans in one private shared-preferences file, always through the
 * application context, so any context may be passed in.
 */
package app.util;

import android.content.Context;

/** Small values kept in the app's "yzz_prefs" shared preferences. */
public class PreferenceStore {
    private static final String PREFS_NAME = "yzz_prefs";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so
        // this call does not block.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
