/*
 * Keeps one UTF-8 text file per numbered slot in the backup directory, and renders QR code
 * bitmaps. has, read, save and remove all resolve a slot through file(slot), so they agree on the
 * same token_<slot>.dat path. read gives null for a missing or unreadable file, and save reports
 * failure as false. createQRCodeBitmap encodes content with ZXing into a pixel array, can paint a
 * logo in the centre, and can keep the result as a PNG that later calls reuse.
 */
package com.torbedor.iReader.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Files kept in the backup folder, one per slot (slot 1 holds the login token JSON), plus the QR
 * code bitmaps that carry share links.
 */
public class TokenStore {

    /**
     * Slot 3, for example, maps to token_3.dat inside PATH.getBackupDir().
     */
    private static File file(int slot) {
        return new File(PATH.getBackupDir(), "token_" + slot + ".dat");
    }

    public static boolean has(int slot) {
        return file(slot).isFile();
    }

    public static String read(int slot) {
        File f = file(slot);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            // The buffer is sized from the length at open time, and the loop keeps reading because
            // one read may return fewer bytes; if the stream ends early, only the off bytes
            // actually read are decoded.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean save(int slot, String text) {
        File f = file(slot);
        // The result of mkdirs is not checked: if the directory can't be made, opening the stream
        // throws and save returns false.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // A null text writes an empty file, so has(slot) then returns true and read gives an
            // empty string rather than null.
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void remove(int slot) {
        file(slot).delete();
    }

    /**
     * A width x height QR code of content in the two colours, with logo drawn in the middle when
     * given. The bitmap is also saved as PNG to cachePath (when not null) and read back from there
     * next time.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, int background,
                                            int foreground, Bitmap logo, String cachePath,
                                            ErrorCorrectionLevel level) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        // A readable cache file is returned as it is, whatever content, size or colours are asked
        // for now, so each cachePath must belong to one code; a file that can't be decoded falls
        // through and is overwritten by a new render.
        if (cachePath != null && new File(cachePath).isFile()) {
            Bitmap cached = BitmapFactory.decodeFile(cachePath);
            if (cached != null) {
                return cached;
            }
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level != null ? level : ErrorCorrectionLevel.L);
            // With no margin, the code's modules reach the edges of the bitmap.
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: for width 200, the module at x 5, y 2 lands at index 405.
                    pixels[y * width + x] = matrix.get(x, y) ? foreground : background;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // A bitmap made from a pixel array is immutable, so a mutable copy is needed
                // before a Canvas can draw on it.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The logo is stretched into a centred square a fifth of the shorter side: for 300
                // x 250 that is 50 pixels at left 125, top 100.
                int size = Math.min(width, height) / 5;
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            if (cachePath != null) {
                try (OutputStream out = new FileOutputStream(cachePath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ignore) {
                    // the code is still returned without its cached copy
                }
            }
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }
}
