/*
 * Resolves a set of image URLs to local cache files, downloading the missing ones, and hands a
 * URL-to-path map to a callback. Each path is the cache directory plus the MD5 of the URL, so a
 * cached file is found again from its URL alone. The map is shared by the loop and the download
 * listeners and guarded by the class lock.
 */
package app.push;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ImageCacheLoader {
    public interface ImageLoadCallback {
        public void onLoaded(Map<String, String> maps);
    }
    /**
     * A null or empty set reports null rather than an empty map. Example: with three URLs, two
     * cached and one not, the loop adds two entries and the download's file event adds the third,
     * which fires the callback.
     */
    static public void loadImages(Context context, final ImageLoadCallback callback, HashSet<String> imagesUrl) {
        if (imagesUrl == null || imagesUrl.isEmpty()) {
            if (callback != null) {
                callback.onLoaded(null);
            }
        } else {
            final Map<String, String> map = new ArrayMap<>();
            final int total = imagesUrl.size();
            Iterator<String> it = imagesUrl.iterator();
            while(it.hasNext()) {
                String imageUrl = it.next();
                final String url = imageUrl;
                final String cache = PATH.getCacheDir() + MD5.getMD5(imageUrl);
                if (FILE.isExist(cache)) {
                    synchronized (ImageCacheLoader.class) {
                        map.put(url, cache);
                        // Checked under the lock because download listeners add entries from their
                        // own events; whichever put brings the size to total triggers the
                        // callback.
                        if (map.size() == total && callback != null) {
                            callback.onLoaded(map);
                        }
                    }
                } else {
                    HttpChannel httpChannel = new HttpChannel();
                    httpChannel.setOnHttpEventListener(new HttpEventListener() {
                        @Override
                        public void onHttpEvent(HttpEvent e, int type, Object msg) {
                            // Only the file-finished event stores an entry; every other event type
                            // is ignored.
                            switch (type) {
                                // 7: 下载完成
                                case com.torbedor.net.HttpEvent.EVENT_FILE:
                                    synchronized (ImageCacheLoader.class) {
                                        map.put(url, cache);
                                        if (map.size() == total && callback != null) {
                                            callback.onLoaded(map);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                    // The request URL gets extra parameters, but the cache path stays derived from
                    // the plain URL.
                    httpChannel.downloadToFile(URL.appendURLParam(imageUrl), cache);
                }
            }
        }
    }
}
