/*
 * Runs one coverage check for a container after attach. The first time the view is found
 * uncovered, it marks the ad attached and reports a show. After that, a show is reported only when
 * the view was covered at the previous check, is uncovered now, and the counter is 0.
 */
package com.evrovan.feedads.api.ad;

public class AttachRunnable implements Runnable {
    private final ViewStatusListener listener;

    public AttachRunnable(ViewStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean viewIsCovered = listener.ad.isViewCovered(listener.view);
        if (!SelfRenderingAdImpl.isAttached(listener.ad)) {
            if (!viewIsCovered) {
                SelfRenderingAdImpl.setAttached(listener.ad, true);
                listener.ad.onAdShow();
            }
        } else {
            if (!viewIsCovered) {
                if (SelfRenderingAdImpl.isExposed(listener.ad)) {
                    if (SelfRenderingAdImpl.getCounter(listener.ad) == 0) {
                        listener.ad.onAdShow();
                    }
                }
            }
        }
        // Saves this check's covered state so the next runnable can detect a change from covered
        // to uncovered.
        SelfRenderingAdImpl.setExposed(listener.ad, viewIsCovered);
    }
}
