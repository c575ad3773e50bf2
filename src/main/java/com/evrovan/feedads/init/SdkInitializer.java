/*
 * Sets up the ad SDK through one shared instance. It stores the application context in AdManager,
 * copies two download settings into static fields of DownloadNotificationManager and
 * ApkDownloader, and registers BatteryReceiver and DownloadReceiver on that context. Each
 * receiver's isReceived/markReceived pair stops a second initialize call from registering it
 * again, but the settings are overwritten on every call. The battery registration returns the
 * sticky intent, which is fed straight into the receiver so its state is set before any later
 * broadcast.
 */
package com.evrovan.feedads.init;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.api.notification.DownloadNotificationManager;
import com.evrovan.feedads.api.opensdk.SGAdConfig;
import com.evrovan.feedads.api.receiver.BatteryReceiver;
import com.evrovan.feedads.api.receiver.DownloadReceiver;
import com.evrovan.feedads.download.ApkDownloader;

/**
 * One-time SDK setup: keeps the context, applies the download settings and registers the
 * battery receiver and the receiver of the download notification's button.
 */
public class SdkInitializer {
    public static final String ACTION_DOWNLOAD = "com.evrovan.adsdk.download";

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, SGAdConfig config) {
        // Receivers and AdManager get the application context, so they do not hold on to the
        // calling activity after it is gone.
        Context app = context.getApplicationContext();
        AdManager.getInstance().setContext(app);
        DownloadNotificationManager.enabled = config.isShowDownloadNotification();
        ApkDownloader.networkType = config.getDownloadNetworkType();

        BatteryReceiver battery = BatteryReceiver.getInstance();
        if (!battery.isReceived()) {
            // ACTION_BATTERY_CHANGED is sticky: the current level arrives right away.
            Intent sticky = register(app, battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), true);
            if (sticky != null && sticky.getExtras() != null) {
                // The sticky intent is replayed by hand because registration returns it instead of
                // delivering it through onReceive.
                battery.onReceive(app, sticky);
            }
            battery.markReceived();
        }
        DownloadReceiver download = DownloadReceiver.getInstance();
        if (!download.isReceived()) {
            register(app, download, new IntentFilter(ACTION_DOWNLOAD), false);
            download.markReceived();
        }
    }

    private static Intent register(Context context, android.content.BroadcastReceiver receiver,
                                   IntentFilter filter, boolean system) {
        // The RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED flags exist from API 33. Older levels
        // use the two-argument overload, which returns the sticky intent or null the same way.
        if (Build.VERSION.SDK_INT >= 33) {
            // The download broadcast comes from this app's own notification only.
            return context.registerReceiver(receiver, filter,
                    system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
