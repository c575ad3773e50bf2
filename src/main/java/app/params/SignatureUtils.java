/*
 * Reads the package's signatures through PackageManager, hashes the first certificate's encoded
 * bytes with MD5 and prints the digest as hex. Every failure path gives an empty string.
 */
package app.params;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Fingerprint of the app's signing certificate.
 */
public class SignatureUtils {

    /** Lower-case hex MD5 of the first signing certificate; "" when it can't be read. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only signatures[0] is hashed, so an app with several signers reports just the first.
            // The 0xff mask below keeps each byte as exactly two hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
