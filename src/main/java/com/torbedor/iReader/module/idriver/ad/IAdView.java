package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * An ad slot. Implementations are Views, so callers add them to their layouts as they are. Requests
 * go through transact with a "transact_command" (see ADConst).
 */
public interface IAdView {

    Bundle transact(Bundle param, Callback callback);

    /**
     * Sets the parameters used by the next loadAd.
     */
    void setExtras(Bundle extras);

    /**
     * Returns false when no ad is loaded.
     */
    boolean loadAd();

    /**
     * The view for one ad item, or null when there is none.
     */
    View getAdView(Bundle param);

    /**
     * Whether the ad has an entrance (button, banner) on screen.
     */
    boolean isEnterAd();

    void startNightAnim();

    void onDestroy();
}
