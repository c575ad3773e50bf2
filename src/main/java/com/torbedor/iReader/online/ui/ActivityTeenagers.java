package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Teenager mode: while it is on, the reader sends no recall pushes or outside prompts.
 */
public class ActivityTeenagers {

    /** Stored setting of teenager mode. */
    public static final String KEY_TEENAGERS_MODE = "key_teenagers_mode";

    public static boolean isTeenagersMode() {
        return SPHelper.getInstance().getBoolean(KEY_TEENAGERS_MODE, false);
    }
}
