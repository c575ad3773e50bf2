/*
 * Makes a cache file name from an address: a 32-character lowercase hex MD5 of its UTF-8 bytes,
 * with null hashed like an empty string.
 */
package com.evrovan.feedads.util;

import java.security.MessageDigest;

/**
 * File names for cached downloads: the MD5 of the address in hex.
 */
public class HashUtils {

    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff makes the byte unsigned, so -1 prints as ff rather than a negative
                // number, always two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
