/*
 * AES with a key derived from text. encrypt returns raw cipher bytes, but decrypt expects Base64
 * text and returns a UTF-8 string, so a caller pairing them must Base64-encode the encrypted bytes
 * first, for example with BASE64.encode.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a text key, taken as its UTF-8 bytes zero-padded to 16.
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keyOf(String key) {
        // copyOf pads with zero bytes or truncates to 16 bytes. A 3-byte key gets 13 zeros added,
        // and a 20-byte key keeps only its first 16, so the key is always AES-128.
        byte[] bytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(bytes, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        // A new Cipher is made on each call because Cipher instances are not thread-safe to share.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }

    /** Decrypts Base64 text to UTF-8 text. */
    public static String decrypt(String base64Data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(cipher.doFinal(BASE64.decode(base64Data)), StandardCharsets.UTF_8);
    }
}
