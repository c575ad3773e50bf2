package com.torbedor.iReader.cache.base;

/** Why an image request failed. */
public class ErrorVolley extends Exception {

    /** Cache key of the image that failed to load, when known. */
    public String mCacheKey;

    public ErrorVolley(String message) {
        super(message);
    }

    public ErrorVolley(Throwable cause) {
        super(cause);
    }
}
