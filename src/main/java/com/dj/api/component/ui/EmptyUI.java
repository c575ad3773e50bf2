package com.dj.api.component.ui;

import android.view.ViewGroup;

/**
 * State view shown in place of content: loading, error (with a retry button) or nothing to show.
 * Implementations are created through a {@link Factory} registered with IMgr.
 */
public interface EmptyUI {

    void onLoading();

    void onError();

    void onNone();

    void hide();

    void setNoneTipText(String text);

    void setErrorBtnText(String text);

    /** Called when the retry button of the error state is clicked. */
    void onErrorClick(Runnable action);

    interface Factory {
        /** Creates the state view inside container. */
        EmptyUI create(ViewGroup container);
    }
}
