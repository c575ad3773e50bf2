package com.torbedor.iReader.app;

import android.app.Application;
import android.content.Context;

import app.support.PluginContextWrapper;

/**
 * The application's helper context (application resources and class loader) and its two
 * start-up hooks. The work itself is PluginContextWrapper's, which this only names for the
 * application.
 */
public class AppInitHelper extends PluginContextWrapper {

    public AppInitHelper(Context base) {
        super(base);
    }

    public static void onAttach(Application app) {
        onAttachBaseContext(app);
    }

    public static void onAppCreate(Application app) {
        onCreate(app);
    }
}
