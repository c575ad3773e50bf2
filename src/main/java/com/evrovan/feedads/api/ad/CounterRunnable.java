/*
 * Rechecks coverage after a visibility change and reports a show when the saved state was covered
 * and the view is now uncovered. The counter holds the visibility value, so 0 means View.VISIBLE.
 */
package com.evrovan.feedads.api.ad;

public class CounterRunnable implements Runnable {
    private final ViewStatusListener listener;
    private final int counter;

    public CounterRunnable(ViewStatusListener listener, int counter) {
        this.listener = listener;
        this.counter = counter;
    }

    @Override
    public void run() {
        boolean viewIsCovered = listener.ad.isViewCovered(listener.view);
        if (counter == 0) {
            if (!viewIsCovered) {
                if (SelfRenderingAdImpl.isExposed(listener.ad)) {
                    listener.ad.onAdShow();
                }
            }
        }
        SelfRenderingAdImpl.setExposed(listener.ad, viewIsCovered);
    }
}
