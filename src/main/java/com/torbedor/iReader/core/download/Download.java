/*
 * Downloads one url into a ".tmp" file beside the target and renames it into place once the
 * transfer completes. start opens an HttpChannel whose callback writes progress and status into
 * the shared mDownloadInfo and then calls the listener. pause, cancel and finish all stop that
 * channel through stopChannel. Status becomes RUNNING on start, then FINISHED or FAILED from the
 * callback, PAUSED from pause or finish, or FAILED from cancel.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.net.DATA_ON_FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.File;

/**
 * One file download: url to filePathName, state in {@link #mDownloadInfo}. The file is written
 * under a ".tmp" name and renamed when complete. A listener hears of progress and the end.
 */
public class Download {

    public interface DownloadListener {
        void onProgress(Download download);

        /** success is false for a failure; a cancel is not reported. */
        void onFinish(Download download, boolean success);
    }

    public final DOWNLOAD_INFO mDownloadInfo;
    private DownloadListener mListener;
    private HttpChannel mChannel;

    public Download(String url, String filePathName) {
        mDownloadInfo = new DOWNLOAD_INFO(filePathName, url, DOWNLOAD_INFO.STATUS_NONE);
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public String getFilePath() {
        return mDownloadInfo.filePathName;
    }

    public String getUrl() {
        return mDownloadInfo.downloadUrl;
    }

    public boolean isRunning() {
        return mDownloadInfo.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING;
    }

    public synchronized void start() {
        // A second start while running returns here, so two channels never write the same tmp
        // file.
        if (isRunning()) {
            return;
        }
        mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        final String tmpPath = mDownloadInfo.filePathName + ".tmp";
        File parent = new File(tmpPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        mChannel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Once stopChannel clears mChannel, or a later start replaces it, events from the
                // old channel stop here. A paused or cancelled download therefore reports no
                // further progress or finish.
                if (event != mChannel) {
                    return;
                }
                switch (type) {
                    case HttpEvent.EVENT_PROGRESS:
                        if (data instanceof DATA_ON_FILE) {
                            DATA_ON_FILE progress = (DATA_ON_FILE) data;
                            mDownloadInfo.setProgress((int) progress.currentSize, (int) progress.totalSize);
                        }
                        if (mListener != null) {
                            mListener.onProgress(Download.this);
                        }
                        break;
                    case HttpEvent.EVENT_FILE:
                        File done = new File(tmpPath);
                        File target = new File(mDownloadInfo.filePathName);
                        // The old target is deleted first because File.renameTo can fail when the
                        // destination exists. If the rename still fails, the status becomes FAILED
                        // and the listener receives false.
                        target.delete();
                        boolean ok = done.renameTo(target);
                        mDownloadInfo.downloadStatus = ok ? DOWNLOAD_INFO.STATUS_FINISHED : DOWNLOAD_INFO.STATUS_FAILED;
                        if (mListener != null) {
                            mListener.onFinish(Download.this, ok);
                        }
                        break;
                    case HttpEvent.EVENT_ERROR:
                        // An error counts only while RUNNING, so an error arriving after pause
                        // (PAUSED) or cancel (FAILED) raises no onFinish.
                        if (mDownloadInfo.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
                            mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_FAILED;
                            if (mListener != null) {
                                mListener.onFinish(Download.this, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mChannel.downloadToFile(mDownloadInfo.downloadUrl, tmpPath);
    }

    public synchronized void pause() {
        if (isRunning()) {
            mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSED;
            stopChannel();
        }
    }

    /** Stops and removes what was written. */
    public synchronized void cancel() {
        // FAILED is set even when nothing is running, so isRunning turns false and a late error
        // event skips the RUNNING check.
        mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_FAILED;
        stopChannel();
        new File(mDownloadInfo.filePathName + ".tmp").delete();
    }

    /** Ends the task: a running transfer stops and the listener is dropped. */
    public synchronized void finish() {
        stopChannel();
        if (mDownloadInfo.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            // A running task ends as PAUSED, so a later start can begin again. Clearing mListener
            // stops all further callbacks.
            mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSED;
        }
        mListener = null;
    }

    private void stopChannel() {
        // The field is cleared before cancel runs, so any event the cancel itself fires already
        // fails the mChannel comparison in the callback.
        HttpChannel channel = mChannel;
        mChannel = null;
        if (channel != null) {
            channel.cancel();
        }
    }
}
