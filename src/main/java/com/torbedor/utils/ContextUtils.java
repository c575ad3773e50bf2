/*
 * Holds the Application given to init; getContext returns null until then, and its callers here
 * check for that.
 */
package com.torbedor.utils;

import android.app.Application;

/**
 * The application, set once at start-up.
 */
public class ContextUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getContext() {
        return application;
    }
}
