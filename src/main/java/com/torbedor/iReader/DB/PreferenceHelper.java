package com.torbedor.iReader.DB;

/** Per-book stored preferences (removed with the book). */
public class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    public void remove(String bookId) {
        SPHelper.getInstance().removeKey("book_pref_" + bookId);
    }
}
