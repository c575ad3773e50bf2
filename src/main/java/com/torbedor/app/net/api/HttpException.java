package com.torbedor.app.net.api;

/**
 * Failure of a request or download: the HTTP status (0 when none arrived) and the reason.
 */
public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
