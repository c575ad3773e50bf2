package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap checks of com.torbedor.iReader.tools.BitmapUtil, with fetching and saving.
 */
public class BitmapFetcher extends BitmapUtil {

    /** Downloads an image; call off the main thread. */
    public static Bitmap fetchBitmap(String url) {
        return loadNetBitmap(url);
    }

    /** Writes the bitmap as PNG; false if it could not. */
    public static boolean save(Bitmap bitmap, String path) {
        if (isRecycled(bitmap) || !FILE.createDirWithFile(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Util.close(out);
        }
    }

    /** Re-encodes an image file of any decodable format as a JPEG cover at toPath. */
    public static void convert(String fromPath, String toPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(fromPath);
        if (bitmap == null) {
            throw new IOException("cannot decode " + fromPath);
        }
        FILE.createDirWithFile(toPath);
        FileOutputStream out = new FileOutputStream(toPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            Util.close(out);
            bitmap.recycle();
        }
    }
}
