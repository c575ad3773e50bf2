package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the host app's package (0 when absent).
 */
public class IdentifierGetter {

    public static int getIDIdentifier(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
