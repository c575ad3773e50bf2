/*
 * Callbacks an ad reports to the host app: shown, exposed, clicked, download clicked, closed, or
 * failed with an SGAdError.
 */
package com.evrovan.feedads.api.callback;

import com.evrovan.feedads.ApiCallback;
import com.evrovan.feedads.api.opensdk.SGAdError;

public interface AdEventListener {

    @ApiCallback
    void onAdShow();

    @ApiCallback
    void onAdClick();

    @ApiCallback
    void onAdClickDownLoad();

    @ApiCallback
    void onAdClose();

    @ApiCallback
    void onAdError(SGAdError error);

    @ApiCallback
    void onAdExposure();

}
