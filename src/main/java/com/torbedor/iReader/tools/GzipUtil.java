/*
 * Compresses and decompresses whole byte arrays with gzip, entirely in memory. The String overload
 * encodes the text as UTF-8 and hands the bytes to compress(byte[]). gzip wraps compress and turns
 * an IOException into null, so a null result can mean either null input or a failure. Every method
 * returns null for null input.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip in memory.
 */
public class GzipUtil {

    public static byte[] compress(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing the gzip stream writes its trailer into out, so the bytes are read out only
        // after close; read earlier, the result would lack the trailer.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] compress(String text) throws IOException {
        return text == null ? null : compress(text.getBytes(StandardCharsets.UTF_8));
    }

    /** As compress, null on failure. */
    public static byte[] gzip(byte[] data) {
        try {
            return compress(data);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        // The GZIPInputStream constructor reads the gzip header at once, so data that is not gzip
        // fails here with an IOException, before the read loop.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
