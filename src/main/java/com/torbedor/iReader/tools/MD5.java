/*
 * Hashes text (encoded as UTF-8) or bytes with MD5 and returns 32 lower-case hex digits. It
 * returns "" for null text or whenever the digest throws.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        return getMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Writes the high and then the low nibble of each byte, masked so that negative
                // bytes do not sign-extend; byte -1 (0xFF) gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
