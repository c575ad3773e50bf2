/*
 * Encodes text as a QR image written to the file path fname, then decodes that file back into a
 * Bitmap. Either overload returns null when the encoder reports failure.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import qrcode.QRImageEncoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QRcodeUtil {
    public static Bitmap generateQRImage(String content, int dimen, int nobord, int borderWidth, Bitmap overlaybitmap, String fname) {

        // Passes -1 for the encoder argument between nobord and borderWidth. The other overload
        // instead takes a color and an error-correction level.
        if (QRImageEncoder.encodeToFile(content, dimen, nobord, -1, borderWidth, overlaybitmap, fname)) {

            Bitmap bit = BitmapFactory.decodeFile(fname);
            return bit;
        }

        return null;
    }

    public static Bitmap generateQRImage(String content, int dimen, int nobord, int borderWidth, int color, Bitmap overlaybitmap, String fname, ErrorCorrectionLevel level) {

        if (QRImageEncoder.encodeToFileWithLevel(content, dimen, nobord, borderWidth, color, overlaybitmap, fname, level)) {

            Bitmap bit = BitmapFactory.decodeFile(fname);
            return bit;
        }

        return null;
    }

}
