package prefs;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

/**
 * Copies one SharedPreferences file into the MMKV store of the same name.
 */
public class PrefsMigrator {

    private final String name;
    private MMKV mmkv;

    public PrefsMigrator(String name) {
        this.name = name;
    }

    /** Imports every entry of sp; returns how many were taken over. */
    public int importFrom(SharedPreferences sp) {
        if (mmkv == null) {
            mmkv = MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        }
        return mmkv.importFromSharedPreferences(sp);
    }

    /** Drops the in-memory copy kept for the import. */
    public void clear() {
        if (mmkv != null) {
            mmkv.clearMemoryCache();
            mmkv = null;
        }
    }
}
