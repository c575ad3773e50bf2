/*
 * Wraps android.util.Base64. Encoding uses NO_WRAP so the output has no newlines, decoding uses
 * DEFAULT so wrapped input still reads, and null in gives null out.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class BASE64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Null when the text is not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
