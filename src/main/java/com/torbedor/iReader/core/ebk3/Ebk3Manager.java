package com.torbedor.iReader.core.ebk3;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads of whole book files (ebk3/epub) onto the shelf. A book being downloaded has a shelf
 * row whose mDownStatus is the download's status (DOWNLOAD_INFO); it is 0 once the file is there.
 */
public class Ebk3Manager {

    /** The shelf reloads on this message. */
    private static final int MSG_SHELF_CHANGED = 3004;

    private static volatile Ebk3Manager sInstance;

    private final Map<String, Download> mDownloads = new HashMap<>();
    /** Book of the last finished order, whose file getDownloadUrl names. */
    private int mFeeBookId;

    public static Ebk3Manager getInstance() {
        if (sInstance == null) {
            synchronized (Ebk3Manager.class) {
                if (sInstance == null) {
                    sInstance = new Ebk3Manager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Puts the book on the shelf (when it is not there) and downloads its file from url to path;
     * with start false the download waits (paused) until toggled. params may carry
     * "resourceName", "resourceId", "resourceType", "resourceVersion" for the shelf row.
     */
    public void downloadBook(int bookId, String path, int version, String url, boolean start,
                             HashMap<String, Object> params) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            return;
        }
        Download download;
        synchronized (this) {
            download = mDownloads.get(path);
            if (download == null) {
                download = createDownload(url, path);
            }
        }
        BookItem book = DBAdapter.getInstance().queryBook(path);
        if (book == null) {
            book = new BookItem();
            book.mFile = path;
            book.mName = FILE.getNameNoPostfix(path);
            book.mCoverPath = PATH.getCoverPathName(path);
            book.mBookID = bookId;
            book.mReadTime = System.currentTimeMillis();
            if (params != null) {
                book.mResourceName = asString(params.get("resourceName"));
                book.mResourceId = asInt(params.get("resourceId"));
                book.mResourceType = asInt(params.get("resourceType"));
                book.mResourceVersion = asInt(params.get("resourceVersion"));
            }
            book.mDownStatus = start ? DOWNLOAD_INFO.STATUS_RUNNING : DOWNLOAD_INFO.STATUS_PAUSED;
            DBAdapter.getInstance().insertBook(book);
        }
        if (start) {
            download.start();
            setShelfStatus(path, DOWNLOAD_INFO.STATUS_RUNNING);
        }
    }

    public synchronized Download getDownload(String path) {
        return path == null ? null : mDownloads.get(path);
    }

    public synchronized boolean isDownloading(String path) {
        Download download = getDownload(path);
        return download != null && download.isRunning();
    }

    /** Pauses a running download, or starts (resumes) one. */
    public void toggleDownload(String path) {
        Download download = getDownload(path);
        if (download == null) {
            return;
        }
        if (download.isRunning()) {
            download.pause();
            setShelfStatus(path, DOWNLOAD_INFO.STATUS_PAUSED);
        } else {
            download.start();
            setShelfStatus(path, DOWNLOAD_INFO.STATUS_RUNNING);
        }
    }

    /** Address of the bought book's file in the given format (bookType). */
    public String getDownloadUrl(int bookType) {
        return URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bid=" + mFeeBookId + "&bookType=" + bookType;
    }

    /** An order of this book ended: a waiting download of the book starts. */
    public void onFeeResult(int bookId) {
        mFeeBookId = bookId;
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book == null || TextUtils.isEmpty(book.mFile)) {
            return;
        }
        Download download = getDownload(book.mFile);
        if (download != null && !download.isRunning()) {
            download.start();
            setShelfStatus(book.mFile, DOWNLOAD_INFO.STATUS_RUNNING);
        }
    }

    private Download createDownload(String url, final String path) {
        Download download = new Download(url, path);
        download.setListener(new Download.DownloadListener() {
            @Override
            public void onProgress(Download d) {
            }

            @Override
            public void onFinish(Download d, boolean success) {
                synchronized (Ebk3Manager.this) {
                    if (success) {
                        mDownloads.remove(path);
                    }
                }
                setShelfStatus(path, success ? 0 : DOWNLOAD_INFO.STATUS_PAUSED);
            }
        });
        mDownloads.put(path, download);
        return download;
    }

    private void setShelfStatus(String path, int status) {
        BookItem book = DBAdapter.getInstance().queryBook(path);
        if (book != null && book.mDownStatus != status) {
            book.mDownStatus = status;
            DBAdapter.getInstance().updateBook(book);
        }
        APP.sendMessage(MSG_SHELF_CHANGED, path);
    }

    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static int asInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
