package com.torbedor.iReader.cartoon.download;

import java.util.HashMap;
import java.util.Map;

/** Chapters of each cartoon that are downloading or waiting to (the badge on the download icon). */
public class CartoonDownloadStatus {

    private static final CartoonDownloadStatus INSTANCE = new CartoonDownloadStatus();

    private final Map<String, Integer> counts = new HashMap<>();

    public static CartoonDownloadStatus getInstance() {
        return INSTANCE;
    }

    public synchronized int getDownloadCount(String cartoonId) {
        Integer n = counts.get(cartoonId);
        return n == null ? 0 : n;
    }

    public synchronized void setDownloadCount(String cartoonId, int count) {
        if (count <= 0) {
            counts.remove(cartoonId);
        } else {
            counts.put(cartoonId, count);
        }
    }
}
