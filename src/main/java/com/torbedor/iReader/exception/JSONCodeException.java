package com.torbedor.iReader.exception;

/** A server answer whose result code is not the success code. */
public class JSONCodeException extends Exception {

    private final int code;

    public JSONCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
