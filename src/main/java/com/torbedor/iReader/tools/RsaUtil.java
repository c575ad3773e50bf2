package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys: X.509 public keys, PKCS#8 private keys.
 */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static PublicKey publicKey(String base64Key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(base64Key)));
    }

    /** Encrypts text with the public key; Base64 result. */
    public static String encrypt(String text, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
        return BASE64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Opens data the server sealed with its private key. */
    public static String decrypt(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey(publicKey));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** SHA1withRSA signature in Base64; "" when there is no usable private key. */
    public static String sign(String text, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(privateKey)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return BASE64.encode(signature.sign());
        } catch (Exception e) {
            return "";
        }
    }
}
