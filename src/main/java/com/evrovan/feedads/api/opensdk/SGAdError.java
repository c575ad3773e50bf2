/*
 * Immutable pair of an error code and a message, created once and only read afterwards.
 */
package com.evrovan.feedads.api.opensdk;

/**
 * Error handed to the host: a code and a readable message.
 */
public class SGAdError {
    private final int errorCode;
    private final String errorMessage;

    public SGAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Code 3 with message "timeout" prints as SGAdError{3, timeout}.
        return "SGAdError{" + errorCode + ", " + errorMessage + "}";
    }
}
