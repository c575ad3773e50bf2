package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers of the listening screens: the saved listening record, rounded covers, time texts and
 * unpacking of voice packages.
 */
public class BitmapRounder {

    private static final String KEY_SAVE_BEAN = "tts_save_bean";

    public static TTSSaveBean createSaveBean(int bookId, String filePath, String readPosition, int chapterIndex,
                                             String chapterName, boolean inReader, String coverPath) {
        return new TTSSaveBean(bookId, filePath, readPosition, chapterIndex, chapterName, inReader, coverPath);
    }

    /** Keeps bean as the last listening record; null forgets it. */
    public static void saveBean(TTSSaveBean bean) {
        if (bean == null) {
            SPHelperTemp.getInstance().removeKey(KEY_SAVE_BEAN);
        } else {
            SPHelperTemp.getInstance().setString(KEY_SAVE_BEAN, bean.toJson().toString());
        }
    }

    /** The last listening record, or null. */
    public static TTSSaveBean getSaveBean() {
        String text = SPHelperTemp.getInstance().getString(KEY_SAVE_BEAN, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return TTSSaveBean.fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public static TTSSaveBean getSavedBean() {
        return getSaveBean();
    }

    /** A copy of bitmap with corners rounded by radius pixels; null for a null bitmap. */
    /** Whether the read menu offers listening for book: text books whose controller allows TTS. */
    public static boolean canListen(com.torbedor.iReader.read.Book.BookModel book) {
        return book != null && !book.isFixedLayout() && book.isTtsEnabled();
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /** Progress texts are shown at most twice a second. */
    public static boolean shouldThrottleProgress() {
        return true;
    }

    /** "mm:ss" of a count down, e.g. 65000 gives "01:05". */
    public static String formatCountDown(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "hh:mm:ss" of the free listening time left, e.g. 3725000 gives "01:02:05". */
    public static CharSequence formatRemainTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Hours of a duration with one decimal, e.g. 5400000 gives "1.5". */
    public static String formatHours(long millis) {
        return String.format(Locale.US, "%.1f", Math.max(0, millis) / 3600000f);
    }

    /**
     * Unpacks zipPath into dir, replacing files of the same name; deleteZip removes the package
     * afterwards. False when the package is missing or broken.
     */
    public static boolean unzip(String zipPath, String dir, boolean deleteZip) {
        File zipFile = zipPath == null ? null : new File(zipPath);
        if (zipFile == null || !zipFile.isFile() || dir == null) {
            return false;
        }
        File root = new File(dir);
        boolean ok = true;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            String rootPath = root.getCanonicalPath();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out, buffer);
                }
            }
        } catch (IOException e) {
            ok = false;
        }
        if (ok && deleteZip) {
            zipFile.delete();
        }
        return ok;
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
