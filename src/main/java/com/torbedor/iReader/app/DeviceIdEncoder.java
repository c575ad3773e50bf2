package com.torbedor.iReader.app;

import java.security.MessageDigest;

/** Device ids leave the app only as a hash: lower-case hex MD5 of the id, empty for no id. */
public class DeviceIdEncoder {

    public static String encode(String id) {
        if (id == null || id.length() == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
