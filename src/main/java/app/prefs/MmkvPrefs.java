/*
 * Adapts an MMKV instance to PrefsStore, so one object serves as SharedPreferences for reads and
 * as its Editor for writes, and also supports import and sync. Every method forwards straight to
 * the held MMKV instance. The one piece of logic of its own is listKeys, which filters MMKV's key
 * list by prefix. The put, remove and clear methods return whatever MMKV returns as the Editor,
 * not this wrapper, so chained calls go to MMKV itself.
 */
package app.prefs;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PrefsStore implementation that delegates every call to MMKV.
 */
class MmkvPrefs implements PrefsStore {

    /**
     * The single backing store, fixed at construction; every read, write and listener registration
     * goes through it.
     */
    private final MMKV mmkv;

    public MmkvPrefs(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    @Override
    public void apply() {
        mmkv.apply();
    }

    @Override
    public void sync() {
        mmkv.sync();
    }

    @Override
    public String[] listKeys(String prefix) {
        String[] keys = mmkv.allKeys();
        // A null prefix turns filtering off and returns MMKV's array as it is. A null key array is
        // passed back as null, not turned into an empty array.
        if (keys == null || prefix == null) {
            return keys;
        }
        List<String> matched = new ArrayList<>();
        for (String key : keys) {
            // Matching is case-sensitive and anchored at the start, and MMKV's order is kept; with
            // prefix "a." the keys {"a.x","b.y","a.z"} give {"a.x","a.z"}.
            if (key.startsWith(prefix)) {
                matched.add(key);
            }
        }
        // When keys exist but none match, this returns an empty array, not null.
        return matched.toArray(new String[0]);
    }

    @Override
    public Editor clear() {
        return mmkv.clear();
    }

    @Override
    public boolean commit() {
        return mmkv.commit();
    }

    @Override
    public boolean contains(String s) {
        return mmkv.contains(s);
    }

    @Override
    public Editor edit() {
        return mmkv.edit();
    }

    @Override
    public Map<String, ?> getAll() {
        return mmkv.getAll();
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return mmkv.getBoolean(s, b);
    }

    @Override
    public float getFloat(String s, float v) {
        return mmkv.getFloat(s, v);
    }

    @Override
    public int getInt(String s, int i) {
        return mmkv.getInt(s, i);
    }

    @Override
    public long getLong(String s, long l) {
        return mmkv.getLong(s, l);
    }

    @Override
    public String getString(String s, String s1) {
        return mmkv.getString(s, s1);
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> set) {
        return mmkv.getStringSet(s, set);
    }

    @Override
    public int importFromSharedPreferences(SharedPreferences sharedPreferences) {
        // The returned count is whatever MMKV reports for the import.
        return mmkv.importFromSharedPreferences(sharedPreferences);
    }

    @Override
    public Editor putBoolean(String s, boolean b) {
        return mmkv.putBoolean(s, b);
    }

    @Override
    public Editor putFloat(String s, float v) {
        return mmkv.putFloat(s, v);
    }

    @Override
    public Editor putInt(String s, int i) {
        return mmkv.putInt(s, i);
    }

    @Override
    public Editor putLong(String s, long l) {
        return mmkv.putLong(s, l);
    }

    @Override
    public Editor putString(String s, String s1) {
        return mmkv.putString(s, s1);
    }

    @Override
    public Editor putStringSet(String s, Set<String> set) {
        return mmkv.putStringSet(s, set);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mmkv.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public Editor remove(String s) {
        return mmkv.remove(s);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mmkv.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
