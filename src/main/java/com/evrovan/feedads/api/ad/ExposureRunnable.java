/*
 * Reacts to a change in the exposure flag. A show is reported only on a change from not visible
 * (tracking flag false) to visible, while the view is uncovered, the counter is 0 and the
 * container is ATTACHED.
 */
package com.evrovan.feedads.api.ad;

import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;

public class ExposureRunnable implements Runnable {
    private final ViewStatusListener listener;
    private final boolean visible;

    public ExposureRunnable(ViewStatusListener listener, boolean visible) {
        this.listener = listener;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (!SelfRenderingAdImpl.isTrackingEnabled(listener.ad)) {
            if (!listener.ad.isViewCovered(listener.view) && visible) {
                if (SelfRenderingAdImpl.getCounter(listener.ad) == 0 && SelfRenderingAdImpl.getStatus(listener.ad) == SGSelfRenderingContainer.ContainerStatus.ATTACHED) {
                    listener.ad.onAdShow();
                }
            }
        }
        // Storing the flag makes a repeated true a no-op. Because it starts true, the first true
        // never reports a show.
        SelfRenderingAdImpl.setTrackingEnabled(listener.ad, visible);
    }
}
