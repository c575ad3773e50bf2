package com.torbedor.iReader.tools;

import com.torbedor.iReader.DB.SPHelper;

/** Whether the shelf shows the sign-in entry (a stored switch, on by default). */
public class ShelfSignUtil {

    public static boolean isSignEnabled() {
        return SPHelper.getInstance().getBoolean("shelf_sign_enabled", true);
    }
}
