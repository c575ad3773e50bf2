package com.evrovan.feedads.data.net.core;

/**
 * Failure while loading an ad image.
 */
public class ImageError extends Exception {
    public ImageError(String message) {
        super(message);
    }

    public ImageError(Throwable cause) {
        super(cause);
    }
}
