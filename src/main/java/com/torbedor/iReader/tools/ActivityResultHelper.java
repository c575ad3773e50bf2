package com.torbedor.iReader.tools;

/** Runs the action left pending for a returning page (at most once). */
public class ActivityResultHelper {

    private static Runnable pending;

    public static void setPending(Runnable action) {
        pending = action;
    }

    public static void onResult() {
        Runnable r = pending;
        pending = null;
        if (r != null) {
            r.run();
        }
    }
}
