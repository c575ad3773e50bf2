/*
 * A singleton that reads and removes boolean flags in SPHelper, passing each key through
 * unchanged.
 */
package t4;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Flags the reader keeps per book (dialogs already shown...).
 */
public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public void remove(String key) {
        SPHelper.getInstance().removeKey(key);
    }
}
