/*
 * Runs one download on a thread of its own. start marks the download running and spawns a worker.
 * download streams the url into a .tmp file next to the target, resumes from that file's length
 * with a Range request, and renames the file into place when it is complete. While the worker
 * runs, it reports to FileDownloadManager.onChanged about once every 300 ms, and once more with
 * the final status. pause and stop only set flags that the worker reads between reads; stop also
 * marks the task cancelled, so no final report is made.
 */
package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download of one FileDownloadInfor: fetches its url into its path on a thread of its own,
 * resuming a partial file, and reports each change to FileDownloadManager.
 */
public class FileDownload {

    public final FileDownloadInfor mFileProperty;
    /**
     * Read by the worker after each read and set by pause and stop from other threads, hence
     * volatile.
     */
    private volatile boolean mStopped;
    /**
     * Set only by stop. A cancelled worker ends without writing a status or reporting, because the
     * manager has already replaced or removed the task.
     */
    private volatile boolean mCancelled;
    private Thread mThread;

    FileDownload(FileDownloadInfor property) {
        mFileProperty = property;
    }

    public boolean isRunning() {
        return mThread != null && mThread.isAlive();
    }

    /**
     * Synchronized together with the isRunning check, so two starts cannot spawn two workers on
     * the same file; a start while a worker is running does nothing.
     */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        mStopped = false;
        mCancelled = false;
        final DOWNLOAD_INFO info = mFileProperty.mDownload_INFO;
        info.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        // Reports the running state before the thread exists, so listeners see the change at once.
        FileDownloadManager.getInstance().onChanged(this);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                try {
                    // download returns false when stopped part way, so a pause ends as paused; any
                    // exception, such as a bad HTTP code or a failed rename, ends as failed.
                    status = download(info) ? DOWNLOAD_INFO.STATUS_FINISHED : DOWNLOAD_INFO.STATUS_PAUSED;
                } catch (Exception e) {
                    status = DOWNLOAD_INFO.STATUS_FAILED;
                }
                if (mCancelled) {
                    return;
                }
                info.downloadStatus = status;
                FileDownloadManager.getInstance().onChanged(FileDownload.this);
            }
        }, "file-download");
        mThread.start();
    }

    /** Stops the transfer; the partial file stays for a later start. */
    public void pause() {
        mStopped = true;
        // With no live worker, nothing else would move a running status on, so it is set to paused
        // here; a live worker reports paused itself once it sees the flag.
        if (!isRunning() && mFileProperty.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            mFileProperty.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSED;
        }
    }

    void stop() {
        mCancelled = true;
        mStopped = true;
    }

    private static File tempFile(String path) {
        return new File(path + ".tmp");
    }

    /** True when the whole file arrived, false when stopped on the way. */
    private boolean download(DOWNLOAD_INFO info) throws Exception {
        String path = info.filePathName;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(info.downloadUrl)) {
            throw new IllegalStateException("no url or path");
        }
        File tmp = tempFile(path);
        File parent = tmp.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The bytes already in the .tmp file are the resume point; for example, a 4000-byte tmp
        // file asks for bytes=4000-.
        long done = tmp.isFile() ? tmp.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (done > 0) {
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        try {
            int code = conn.getResponseCode();
            // A 200 means the server ignored the Range and is sending the whole file, so writing
            // restarts from 0; a 206 continues from done.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IllegalStateException("http " + code);
            }
            long length = conn.getContentLengthLong();
            // The total adds the bytes already held to what is left: done 4000 and a
            // Content-Length of 6000 give 10000. An unknown length gives -1, which is reported as
            // a total of 0.
            int total = length < 0 ? -1 : (int) (done + length);
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
                // setLength cuts the file at done, which drops the old content after a 200 restart
                // and any stray bytes past the resume point after a 206.
                out.setLength(done);
                out.seek(done);
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // The check comes after the read, so a chunk read while stopping is dropped;
                    // the next resume fetches it again from the file's length.
                    if (mStopped) {
                        return false;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    info.setProgress((int) done, total < 0 ? 0 : total);
                    long now = System.currentTimeMillis();
                    // Limits reports to one per 300 ms; the first chunk always reports because
                    // lastReport starts at 0.
                    if (now - lastReport > 300) {
                        lastReport = now;
                        FileDownloadManager.getInstance().onChanged(this);
                    }
                }
            }
            // Uses the bytes received as the total, which also covers a server that sent no
            // length.
            info.setProgress((int) done, (int) done);
            File target = new File(path);
            // Any old file at the target path is removed first, so the rename does not rely on
            // replacing an existing file.
            target.delete();
            if (!tmp.renameTo(target)) {
                throw new IllegalStateException("cannot move " + tmp);
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Removes both the finished file and any partial .tmp file, so a later start begins from
     * nothing.
     */
    void deleteFiles() {
        String path = mFileProperty.getFilePath();
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
            tempFile(path).delete();
        }
    }
}
