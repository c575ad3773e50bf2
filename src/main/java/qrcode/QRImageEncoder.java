package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes a QR code of a text as a square PNG file. With nobord set (non-zero) the white border
 * is borderWidth pixels instead of ZXing's four-module quiet zone. An overlay bitmap (a logo) is
 * drawn in the middle, a fifth of the side wide; the error correction level then defaults to H
 * so that the code still reads.
 */
public class QRImageEncoder {

    /** color: the dark modules' colour, -1 for black. */
    public static boolean encodeToFile(String content, int dimen, int nobord, int color, int borderWidth,
                                       Bitmap overlay, String fileName) {
        ErrorCorrectionLevel level = overlay != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M;
        return encodeToFileWithLevel(content, dimen, nobord, borderWidth, color, overlay, fileName, level);
    }

    public static boolean encodeToFileWithLevel(String content, int dimen, int nobord, int borderWidth, int color,
                                                Bitmap overlay, String fileName, ErrorCorrectionLevel level) {
        if (content == null || content.length() == 0 || dimen <= 0 || fileName == null) {
            return false;
        }
        Bitmap bitmap = encode(content, dimen, nobord != 0, borderWidth, color == -1 ? Color.BLACK : color, overlay,
                level == null ? ErrorCorrectionLevel.M : level);
        if (bitmap == null) {
            return false;
        }
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Bitmap encode(String content, int dimen, boolean noBorder, int borderWidth, int color,
                                 Bitmap overlay, ErrorCorrectionLevel level) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        if (noBorder) {
            hints.put(EncodeHintType.MARGIN, 0);
        }
        int border = noBorder ? Math.max(borderWidth, 0) : 0;
        int codeSize = dimen - 2 * border;
        if (codeSize <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, codeSize, codeSize, hints);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[dimen * dimen];
        for (int y = 0; y < dimen; y++) {
            for (int x = 0; x < dimen; x++) {
                int mx = x - border;
                int my = y - border;
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                pixels[y * dimen + x] = dark ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, dimen, 0, 0, dimen, dimen);
        if (overlay != null && !overlay.isRecycled()) {
            int size = dimen / 5;
            int left = (dimen - size) / 2;
            new Canvas(bitmap).drawBitmap(overlay, null, new Rect(left, left, left + size, left + size), null);
        }
        return bitmap;
    }
}
