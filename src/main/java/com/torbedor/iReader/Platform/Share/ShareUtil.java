package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.app.PATH;

/** Message types, share positions and defaults used when building share requests. */
public class ShareUtil {
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_NOTE = "note";
    public static final String POS_READING = "reading";

    public static String getTypeBook() {
        return TYPE_BOOK;
    }

    public static String getTypeNote() {
        return TYPE_NOTE;
    }

    public static String getPosReading() {
        return POS_READING;
    }

    /** Description template; %s is the book title. */
    public static String getDefault() {
        return "《%s》";
    }

    /** Where the default share cover is kept. */
    public static String getDefaultCoverPath() {
        return PATH.getCacheDir() + "share_default_cover.png";
    }
}
