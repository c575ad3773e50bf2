/*
 * Applies the config's debug flag on every call, then runs the SDK initializer with the
 * application context until one call completes without an exception, which is logged rather than
 * thrown.
 */
package com.evrovan.feedads.api.ad;

import android.content.Context;

import com.evrovan.feedads.api.opensdk.SGAdConfig;
import com.evrovan.feedads.init.SdkInitializer;
import com.evrovan.feedads.util.AdLogger;

public class AdSdkInitializer {
    public static boolean initialized = false;

    public static void initialize(Context context, SGAdConfig config) {
        try {
            AdLogger.setDebug(config.isDebug());
            context = context.getApplicationContext();
            if (initialized) return;
            SdkInitializer.getInstance().initialize(context, config);
            // Set only after success, so a call that threw leaves this false and a later call
            // retries.
            initialized = true;
        } catch (Exception e) {
            AdLogger.logError(e);
        }
    }

}
