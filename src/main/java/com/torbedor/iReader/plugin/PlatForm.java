/*
 * Gives a plugin a small view of the host. Each instance carries an optional plugin name and
 * forwards context lookups, event reports and scanner launches to the host classes that own them.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.PushLaunchRouter;

import java.util.HashMap;

/**
 * The host services handed to a plugin: app context, event reporting and the QR scanner.
 */
public class PlatForm implements IPlatform {

    private final String mPluginName;

    public PlatForm() {
        // The no-argument form leaves the name null, so getPluginName returns null.
        this(null);
    }

    public PlatForm(String pluginName) {
        mPluginName = pluginName;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public Context getAPPContext() {
        return APP.getAppContext();
    }

    public void event(String eventId, HashMap<String, String> params) {
        BEvent.event(eventId, params);
    }

    public void startCaptureActivity(Activity activity) {
        // A null activity is ignored, since the scanner screen can only be started from an
        // activity.
        if (activity != null) {
            PushLaunchRouter.startCaptureActivity(activity);
        }
    }
}
