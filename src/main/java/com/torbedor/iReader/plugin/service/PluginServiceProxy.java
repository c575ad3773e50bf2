package com.torbedor.iReader.plugin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Resolves the service intents of the app before they reach the system. A service named by a
 * plugin class the host does not carry cannot run, so its intent is dropped to the host package
 * without a component; host services pass through unchanged.
 */
public class PluginServiceProxy {

    public static Intent wrap(Context context, Intent service) {
        if (service == null || context == null) {
            return service;
        }
        ComponentName component = service.getComponent();
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            return service;
        }
        try {
            Class.forName(component.getClassName(), false, context.getClassLoader());
            return service;
        } catch (ClassNotFoundException e) {
            Intent intent = new Intent(service);
            intent.setComponent(null);
            intent.setPackage(context.getPackageName());
            return intent;
        }
    }
}
