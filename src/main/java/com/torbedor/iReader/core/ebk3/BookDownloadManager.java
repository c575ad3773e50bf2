/*
 * Keeps the file paths of whole-book downloads in progress in one shared set that is synchronized
 * for use from several threads.
 */
package com.torbedor.iReader.core.ebk3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Whole-book downloads in progress, by file path. */
public class BookDownloadManager {

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public void add(String path) {
        downloading.add(path);
    }

    public void remove(String path) {
        downloading.remove(path);
    }

    public boolean isDownloading(String path) {
        // A null path counts as not downloading, so callers need not check it first.
        return path != null && downloading.contains(path);
    }
}
