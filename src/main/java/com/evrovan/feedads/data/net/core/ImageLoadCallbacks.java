package com.evrovan.feedads.data.net.core;

/**
 * Callbacks of FeedbackSender's image loads, called on the main thread.
 */
public interface ImageLoadCallbacks {

    interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    interface ErrorCallback {
        void onError(ImageError error);
    }
}
