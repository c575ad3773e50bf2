package com.torbedor.iReader.cartoon.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.cartoon.CartoonLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cartoon loads under way (chapter lists) by cartoon id, and the listeners of chapter
 * download changes (told on the main thread).
 */
public class CartoonDownloadManager {

    public interface DownloadObserver {
        void onDownloadUpdated(CartoonDownloadResult result);
    }

    private static final CartoonDownloadManager INSTANCE = new CartoonDownloadManager();

    private final Map<String, List<CartoonLoader>> loaders = new HashMap<>();
    private final List<DownloadObserver> observers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CartoonDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addLoader(String cartoonId, CartoonLoader loader) {
        List<CartoonLoader> list = loaders.get(cartoonId);
        if (list == null) {
            list = new ArrayList<>();
            loaders.put(cartoonId, list);
        }
        list.add(loader);
    }

    /** Stops and forgets every load of the cartoon. */
    public void cancelDownload(String cartoonId) {
        List<CartoonLoader> list;
        synchronized (this) {
            list = loaders.remove(cartoonId);
        }
        if (list != null) {
            for (CartoonLoader loader : list) {
                loader.cancel();
            }
        }
    }

    public synchronized void addObserver(DownloadObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    /** A chapter download changed: observers hear it on the main thread. */
    public void notifyUpdated(final CartoonDownloadResult result) {
        final List<DownloadObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver o : copy) {
                    o.onDownloadUpdated(result);
                }
            }
        });
    }
}
