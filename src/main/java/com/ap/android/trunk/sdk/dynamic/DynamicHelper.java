/*
 * Forwards a module load request, with its context, path, persistence flag and listener, to the
 * presenter found for that module.
 */
package com.ap.android.trunk.sdk.dynamic;

import android.content.Context;
import android.support.annotation.Keep;

import loader.PresenterFactory;
import loader.ReadPresenter;

@Keep
public class DynamicHelper {
    @Keep
    public static void doLoad(Context context, String module, String path, boolean persistent, IModuleLoaderListener listener) {
        ReadPresenter presenter = PresenterFactory.getPresenter(module);
        // If no presenter is returned, the request is dropped and the listener gets no callback.
        if (presenter != null) {
            presenter.load(context, path, persistent, listener);
        }
    }
}
