package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/** Shelf display preferences. */
public class PreferenceUtil {

    public static final String KEY_SHELF_SORT = "shelf_sort_type";
    public static final String KEY_CUSTOM_COVER = "shelf_custom_cover";
    public static final String KEY_EDIT_MODE = "shelf_edit_mode";

    /** Back to the default sort. */
    public static void reset() {
        SPHelper.getInstance().setInt(KEY_SHELF_SORT, 0);
    }

    /** True when the user chose to show the books' own covers set by hand. */
    public static boolean isCustomCover() {
        return SPHelper.getInstance().getBoolean(KEY_CUSTOM_COVER, false);
    }

    /** True while the shelf is being edited (kept across a folder view being rebuilt). */
    public static boolean isEditMode() {
        return SPHelper.getInstance().getBoolean(KEY_EDIT_MODE, false);
    }

    public static void setEditMode(boolean editMode) {
        SPHelper.getInstance().setBoolean(KEY_EDIT_MODE, editMode);
    }
}
