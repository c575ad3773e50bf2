package com.torbedor.iReader.JNI.engine;

/**
 * Error the layout core reports for a failed open or chapter append.
 */
public class ZLError {
    public int code;
    public String msg;

    public ZLError() {
    }

    public ZLError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "code=" + code + ",msg=" + msg;
    }
}
