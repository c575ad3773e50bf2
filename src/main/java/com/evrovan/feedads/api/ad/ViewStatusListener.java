/*
 * Receives container callbacks for one ad and its view and turns them into tracking-state changes
 * on the ad. Attach-check, detach-check, exposure and visibility callbacks post a runnable to the
 * view, so the coverage check runs later on the UI thread. Status and counter updates are applied
 * immediately. The runnables read the package-private view and ad fields.
 */
package com.evrovan.feedads.api.ad;

import android.support.annotation.NonNull;
import android.view.View;

import com.evrovan.feedads.api.callback.ViewStatusCallback;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;

public class ViewStatusListener implements ViewStatusCallback {

    final View view;
    final SelfRenderingAdImpl ad;

    public ViewStatusListener(SelfRenderingAdImpl ad, View view) {
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void onAttached() {
        SelfRenderingAdImpl.setStatus(ad, SGSelfRenderingContainer.ContainerStatus.ATTACHED);
    }

    @Override
    public void onDetached() {
        SelfRenderingAdImpl.setStatus(ad, SGSelfRenderingContainer.ContainerStatus.DETACHED);
    }

    @Override
    public void onAttachCheck() {
        view.post(new AttachRunnable(this));
    }

    @Override
    public void onDetachCheck() {
        view.post(new DetachRunnable(this));
    }

    @Override
    public void onExposureChanged(boolean exposureDone) {
        view.post(new ExposureRunnable(this, exposureDone));
    }

    /**
     * The visibility value is passed as the runnable's counter, so only View.VISIBLE (0) can lead
     * to a show.
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, final int visibility) {
        view.post(new CounterRunnable(this, visibility));
    }

    @Override
    public void onCounterChanged(int count) {
        SelfRenderingAdImpl.setCounter(ad, count);
    }
}
