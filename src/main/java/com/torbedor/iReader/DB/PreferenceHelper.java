package com.torbedor.iReader.DB;

/** Per-book stored preferences (removed with the book). */
public class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    /** App-wide values are kept in the shared SPHelper store. */
    public String getString(String key, String defValue) {
        return SPHelper.getInstance().getString(key, defValue);
    }

    public void setString(String key, String value) {
        SPHelper.getInstance().setString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public void remove(String bookId) {
        SPHelper.getInstance().removeKey("book_pref_" + bookId);
    }
}
