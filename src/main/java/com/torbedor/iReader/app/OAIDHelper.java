package com.torbedor.iReader.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The advertising-id SDK needs a certificate that ships as an asset ("oaid.cert.pem"). This
 * build has no such SDK; the helper only reads the certificate so the debug screen can show it.
 */
public class OAIDHelper {

    public static final String CERT_ASSET = "oaid.cert.pem";

    private static String sCertVersion = "";

    /** Reads the certificate text from the assets; empty when there is none. */
    public static String loadPemFromOAIDFile() {
        Context ctx = APP.getAppContext();
        if (ctx == null) {
            return "";
        }
        try (InputStream in = ctx.getAssets().open(CERT_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }

    /** Notes whether a certificate is present ("local") or not (empty). */
    public static void fetcherCertVersion() {
        sCertVersion = loadPemFromOAIDFile().isEmpty() ? "" : "local";
    }

    public static String getCertVersion() {
        return sCertVersion;
    }
}
