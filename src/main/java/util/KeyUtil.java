/*
 * Maps a URL to its MD5 as 32 lowercase hex characters for use as a file name. A null URL gives
 * the same key as an empty one, and if MD5 is unavailable the decimal hashCode is used instead.
 */
package util;

import java.security.MessageDigest;

/** File-name key of a url: the MD5 of it in hex. */
public class KeyUtil {

    public static String getKey(String url) {
        String text = url == null ? "" : url;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte to two hex digits, so a byte of -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
