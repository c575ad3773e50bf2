/*
 * A checked exception that only wraps a message or a cause; it has no fields of its own.
 */
package com.evrovan.feedads.data.net.http;

/**
 * Failure of a FeedbackSender.request.
 */
public class ImageError extends Exception {
    public ImageError(String message) {
        super(message);
    }

    public ImageError(Throwable cause) {
        super(cause);
    }
}
