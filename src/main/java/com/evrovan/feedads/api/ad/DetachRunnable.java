/*
 * Runs a coverage check on the detach path. A show is reported only if the view was covered last
 * time, is uncovered now and the shared counter is 0. The new covered state is then stored.
 */
package com.evrovan.feedads.api.ad;

public class DetachRunnable implements Runnable {
    private final ViewStatusListener listener;

    public DetachRunnable(ViewStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean viewIsCovered = listener.ad.isViewCovered(listener.view);
        if (!viewIsCovered) {
            if (SelfRenderingAdImpl.isExposed(listener.ad)) {
                if (SelfRenderingAdImpl.getCounter(listener.ad) == 0) {
                    listener.ad.onAdShow();
                }
            }
        }
        SelfRenderingAdImpl.setExposed(listener.ad, viewIsCovered);
    }
}
