/*
 * Builds a fresh IntentFilter from the given action names, adding each non-null one in order.
 */
package com.torbedor.iReader.app;

import android.content.IntentFilter;

/** Builds the intent filters of the app's local broadcasts. */
public class ACTION {

    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        // A null array or no arguments yields an empty filter that matches no action, and null
        // entries are skipped.
        if (actions != null) {
            for (String action : actions) {
                if (action != null) {
                    filter.addAction(action);
                }
            }
        }
        return filter;
    }
}
