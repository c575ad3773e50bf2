/*
 * Keeps one true flag per migrated store name in a multi-process MMKV record store. init opens
 * that store, and until it succeeds every other call does nothing or answers false.
 */
package prefs;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

/**
 * Moves SharedPreferences files into MMKV once each, and records which are done.
 */
public class MmkvManager {

    private static final String RECORD_ID = "mmkv_migrate_record";

    private static final MmkvManager INSTANCE = new MmkvManager();

    private MMKV record;

    public static MmkvManager getInstance() {
        return INSTANCE;
    }

    /** Call after MMKV.initialize. */
    public synchronized void init() {
        // If MMKV cannot open the record store, the manager stays disabled instead of throwing.
        try {
            record = MMKV.mmkvWithID(RECORD_ID, MMKV.MULTI_PROCESS_MODE);
        } catch (Throwable e) {
            record = null;
        }
    }

    public synchronized boolean isEnabled() {
        return record != null;
    }

    public synchronized boolean shouldMigrate(String name) {
        return record != null && !record.decodeBool(name, false);
    }

    public synchronized void migrate(String name, PrefsMigrator migrator, SharedPreferences sp) {
        if (record == null || sp == null) {
            return;
        }
        // The name is recorded only after the import returns, so an import that throws is tried
        // again on a later call.
        migrator.importFrom(sp);
        record.encode(name, true);
    }
}
