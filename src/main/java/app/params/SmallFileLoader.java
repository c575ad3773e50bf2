/*
 * Resolves a cache path from the URL and returns at once when a non-empty file already exists
 * there. Otherwise it downloads on the SDK thread pool into a temporary file that is then renamed
 * into place. Every outcome, including the early returns, goes through notify, which posts to the
 * main looper, so callbacks do not run inline on the calling thread.
 */
package app.params;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.SmallFileLoadListener;
import com.ap.android.trunk.sdk.core.utils.pool.APThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a small file (image, config) into the SDK's cache dir, named by the md5 of its URL plus
 * the suffix. A file already there is handed back without a download. The listener hears on the
 * main thread.
 */
public class SmallFileLoader {

    public static final String DIR_NAME = "ap_small_files";

    /**
     * Created on the main looper when the class loads, so it posts to the main thread whichever
     * thread calls load.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static File getDir(Context context) {
        return new File(context.getCacheDir(), DIR_NAME);
    }

    public static void load(final String fileUrl, String suffix, final SmallFileLoadListener listener) {
        Context context = APCore.getContext();
        if (context == null || fileUrl == null || fileUrl.length() == 0) {
            notify(listener, null, "no context or url");
            return;
        }
        File dir = getDir(context);
        dir.mkdirs();
        // The same URL with the same suffix always maps to the same name, so a repeat load finds
        // the cached file. A zero-length file counts as absent and is fetched again.
        final File target = new File(dir, CryptoUtils.md5(fileUrl) + (suffix == null ? "" : suffix));
        if (target.exists() && target.length() > 0) {
            notify(listener, target, null);
            return;
        }
        APThreadPool.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                // Writing to a .tmp sibling first means the target only appears after a complete
                // download, so the exists check in load does not pick up a partial file.
                File tmp = new File(target.getPath() + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(fileUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status outside 200-299, such as 304 or 404, is thrown as an error and
                    // reported through failed with its text.
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    if (!tmp.renameTo(target)) {
                        throw new Exception("rename failed");
                    }
                    SmallFileLoader.notify(listener, target, null);
                } catch (Exception e) {
                    // The partial temp file is removed, so a failed fetch leaves nothing in the
                    // cache dir for that URL.
                    tmp.delete();
                    SmallFileLoader.notify(listener, null, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void notify(final SmallFileLoadListener listener, final File file, final String error) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    listener.success(file);
                } else {
                    listener.failed(error);
                }
            }
        });
    }
}
