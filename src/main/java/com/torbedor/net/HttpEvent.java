package com.torbedor.net;

/**
 * The source of an HTTP event; every HttpChannel is one. The event codes a channel reports are
 * the constants below.
 */
public class HttpEvent extends http.HttpEvent {

    /** The request failed; data is the error message. */
    public static final int EVENT_ERROR = 0;
    /** The response headers arrived; data is an http.HttpEventData. */
    public static final int EVENT_HEADER = 4;
    /** A text body arrived; data is the String. */
    public static final int EVENT_STRING = 5;
    /** A gzip body arrived; data is the raw byte[]. */
    public static final int EVENT_BYTES = 6;
    /** A file download finished; data is the file path. */
    public static final int EVENT_FILE = 7;
    /** Download progress; data is a DATA_ON_FILE. */
    public static final int EVENT_PROGRESS = 8;
    /** The response headers, as a map of lower-case names to values. */
    public static final int EVENT_HEADER_MAP = 10;
}
