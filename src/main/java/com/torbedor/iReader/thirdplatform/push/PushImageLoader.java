/*
 * Downloads push images into the cache directory and reports every outcome through one shared map.
 * Each file is named by the MD5 of its URL, so a URL seen before reuses the same file. A URL whose
 * file already exists counts at once; every other URL starts its own HttpChannel download, and
 * each finished or failed download adds its entry under a class-wide lock. The callback fires when
 * the map's size reaches the number of URLs, whatever order the downloads finish in.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashSet;
import java.util.Map;

/**
 * 推送中相关的图片预下载工具
 */
public class PushImageLoader {

    /**
     * Called either from within preloadImages, when the last URL counted is already cached, or
     * from a download listener.
     */
    public interface LoadCallback {
        void onImagesLoaded(Map<String, String> resultMap);
    }

    /**
     * The callback runs once. It gets null when urls is null or empty. Otherwise it gets a map of
     * each url to its local file after every url is cached or has downloaded; a url whose
     * download failed maps to null.
     */
    public static void preloadImages(Context context, LoadCallback callback, HashSet<String> urls) {
        if (urls == null || urls.isEmpty()) {
            if (callback != null) {
                callback.onImagesLoaded(null);
            }
            return;
        }

        // Shared by the loop and every listener, so each access happens inside the class lock;
        // ArrayMap is not synchronised on its own.
        final ArrayMap<String, String> loaded = new ArrayMap<>();
        // Example: with three URLs, one of them cached, the cached one fills one slot and the
        // callback fires on the second download event, in either order.
        final int total = urls.size();
        for (final String url : urls) {
            // No separator is inserted, so the cache directory path must already end with one for
            // the file to land inside it.
            String path = PATH.getCacheDir() + MD5.getMD5(url);
            if (FILE.isExist(path)) {
                synchronized (PushImageLoader.class) {
                    loaded.put(url, path);
                    if (loaded.size() == total && callback != null) {
                        callback.onImagesLoaded(loaded);
                    }
                }
                continue;
            }

            final HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int msgType, Object param) {
                    // 7: download finished; 0: it failed
                    if (msgType == HttpEvent.EVENT_FILE || msgType == HttpEvent.EVENT_ERROR) {
                        synchronized (PushImageLoader.class) {
                            // A failed download still adds its key, with a null value, so the
                            // count can reach total.
                            loaded.put(url, msgType == HttpEvent.EVENT_FILE ? path : null);
                            if (loaded.size() == total && callback != null) {
                                callback.onImagesLoaded(loaded);
                            }
                        }
                    }
                }
            });
            // appendURLParam adds query parameters to the URL that is downloaded, while the cache
            // name above is built from the plain URL.
            channel.downloadFile(URL.appendURLParam(url), path);
        }
    }
}
