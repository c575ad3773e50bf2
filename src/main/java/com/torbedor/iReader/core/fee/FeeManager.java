package com.torbedor.iReader.core.fee;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;

import java.util.HashMap;

/**
 * State of the paying flow: the current order, the download of a bought book file, and the
 * results a reader applies once when it refreshes (the pending state).
 */
public class FeeManager {

    public static final int STATE_IDLE = 0;
    /** Order page open, payment under way, bought file downloading: kept when a page resumes. */
    public static final int STATE_ORDERING = 9;
    public static final int STATE_PAYING = 10;
    public static final int STATE_DOWNLOADING = 11;

    private static final String KEY_AUTO_ORDER = "fee_auto_order_";
    public static final String KEY_AUTO_BUY = "fee_auto_buy_";

    private static volatile FeeManager sInstance;

    private int mState = STATE_IDLE;
    private FeeOrder mCurrentOrder;
    private Download mDownload;

    private boolean mPending;
    private boolean mAutoOrder;
    private boolean mBookDownloading;
    private String mBookPath;
    private String mDownloadUrl;

    public static FeeManager getInstance() {
        if (sInstance == null) {
            synchronized (FeeManager.class) {
                if (sInstance == null) {
                    sInstance = new FeeManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized int getState() {
        return mState;
    }

    /** Back to idle; the current order is dropped. */
    public synchronized void reset() {
        mState = STATE_IDLE;
        mCurrentOrder = null;
    }

    public synchronized FeeOrder getCurrentOrder() {
        return mCurrentOrder;
    }

    public synchronized void setCurrentOrder(FeeOrder order) {
        mCurrentOrder = order;
        if (order != null && mState == STATE_IDLE) {
            mState = STATE_ORDERING;
        }
    }

    /** Downloads a bought book file (type: the book format) to path. */
    public synchronized void startDownload(String url, String path, int type) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        if (mDownload != null) {
            mDownload.cancel();
        }
        mState = STATE_DOWNLOADING;
        mPending = true;
        mBookDownloading = true;
        mBookPath = path;
        mDownloadUrl = url;
        mDownload = new Download(url, path);
        mDownload.setListener(new Download.DownloadListener() {
            @Override
            public void onProgress(Download download) {
            }

            @Override
            public void onFinish(Download download, boolean success) {
                synchronized (FeeManager.this) {
                    if (download != mDownload) {
                        return;
                    }
                    mDownload = null;
                    mBookDownloading = false;
                    mState = STATE_IDLE;
                }
                APP.hideProgressDialog();
                if (!success) {
                    APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                }
            }
        });
        mDownload.start();
    }

    public synchronized void cancelDownload(String path) {
        if (mDownload != null && TextUtils.equals(path, mDownload.getFilePath())) {
            mDownload.cancel();
            mDownload = null;
            mBookDownloading = false;
            mState = STATE_IDLE;
        }
    }

    public synchronized boolean hasPendingState() {
        return mPending;
    }

    public synchronized boolean isAutoOrder() {
        return mAutoOrder;
    }

    public synchronized boolean isBookDownloading() {
        return mBookDownloading;
    }

    public synchronized String getBookPath() {
        return mBookPath;
    }

    public synchronized String getDownloadUrl() {
        return mDownloadUrl;
    }

    /** The pending results have been applied. */
    public synchronized void clearPendingState() {
        mPending = false;
        mAutoOrder = false;
    }

    /** Orders of this book go on by themselves (kept per book). */
    public synchronized void setAutoOrder(int bookId, boolean autoOrder) {
        SPHelper.getInstance().setBoolean(KEY_AUTO_ORDER + bookId, autoOrder);
        mAutoOrder = autoOrder;
        mPending = true;
    }

    /** Chapters of this book are bought as they are reached (kept per book). */
    public static void setAutoBuy(int bookId, boolean autoBuy) {
        SPHelper.getInstance().setBoolean(KEY_AUTO_BUY + bookId, autoBuy);
    }

    public void trackEvent(String eventId, String position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", position);
        BEvent.event(eventId, params);
    }
}
