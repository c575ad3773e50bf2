package com.evrovan.feedads.data.net.http;

/**
 * Callbacks of FeedbackSender.request, called on the main thread.
 */
public interface ImageLoadCallbacks {

    interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    interface ErrorCallback {
        void onError(ImageError error);
    }
}
