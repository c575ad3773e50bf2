/*
 * AES/CBC encryption and decryption share one helper that differs only in the cipher mode. Bad
 * input or a provider error gives null instead of throwing.
 */
package app.params;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC (PKCS5 padding) with a text key and iv, and md5 in lower-case hex. Failures give null.
 */
public class CryptoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(byte[] message, String keystring, String ivstring) {
        return aes(Cipher.ENCRYPT_MODE, message, keystring, ivstring);
    }

    public static byte[] decrypt(byte[] message, String keystring, String ivstring) {
        return aes(Cipher.DECRYPT_MODE, message, keystring, ivstring);
    }

    private static byte[] aes(int mode, byte[] message, String keystring, String ivstring) {
        if (message == null || keystring == null || ivstring == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key and iv are the UTF-8 bytes of the text. AES needs a 16, 24 or 32 byte key
            // and a 16 byte iv, so any other length makes init throw and the method return null.
            cipher.init(mode, new SecretKeySpec(keystring.getBytes(UTF8), "AES"),
                    new IvParameterSpec(ivstring.getBytes(UTF8)));
            return cipher.doFinal(message);
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending: byte -1 becomes 255 and
                // prints as ff. Each digest therefore gives exactly 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
