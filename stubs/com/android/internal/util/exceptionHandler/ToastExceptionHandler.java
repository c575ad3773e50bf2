package com.android.internal.util.exceptionHandler;

/**
 * Stand-in for the toast crash-guard hook library, which is not available here: init() installs
 * nothing.
 */
public class ToastExceptionHandler {

    public static void init() {
    }
}
