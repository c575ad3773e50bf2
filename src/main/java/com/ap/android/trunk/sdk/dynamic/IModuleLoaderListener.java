package com.ap.android.trunk.sdk.dynamic;

import android.support.annotation.Keep;

/**
 * Result of loading a dynamic module: its class loader, or why it failed.
 */
@Keep
public interface IModuleLoaderListener {
    void onLoaded(ClassLoader classLoader);

    void onFailed(String message);
}
