package com.android.internal.util.fixOrientationHook;

/**
 * Stand-in for the activity orientation-fix hook library, which is not available here: work()
 * installs nothing.
 */
public class ActivityOnCreateHookHelper {

    public static void work() {
    }
}
