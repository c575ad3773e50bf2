package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/** Shelf display preferences. */
public class PreferenceUtil {

    public static final String KEY_SHELF_SORT = "shelf_sort_type";

    /** Back to the default sort. */
    public static void reset() {
        SPHelper.getInstance().setInt(KEY_SHELF_SORT, 0);
    }
}
