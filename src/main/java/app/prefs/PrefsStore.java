package app.prefs;

import android.content.SharedPreferences;

/**
 * Key-value store that acts as both SharedPreferences and its Editor.
 */
public interface PrefsStore extends SharedPreferences, SharedPreferences.Editor {

    /**
     * Imports the entries of the given SharedPreferences and returns the imported count.
     */
    int importFromSharedPreferences(SharedPreferences sharedPreferences);

    /**
     * Flushes pending writes; MmkvPrefs delegates this to MMKV.sync().
     */
    void sync();

    /**
     * Returns the stored keys.
     */
    String[] listKeys(String prefix);
}
