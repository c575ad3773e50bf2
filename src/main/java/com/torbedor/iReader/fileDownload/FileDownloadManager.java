/*
 * Keeps the table of downloads keyed by file path. The table is loaded lazily from the
 * file_download preferences on first use, and written back on every add and on each status change
 * other than running. FileDownload workers call onChanged, which saves when needed and sends the
 * change out three ways: app handler messages, a local broadcast that DownloadReceiver reads, and
 * DownloadListener callbacks posted to the main thread. Table access is synchronized on the
 * manager, while preference writes, task stops and broadcasts happen outside the lock. Tasks that
 * are cancelled or replaced are stopped, so their workers report nothing more.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashMap;

/**
 * All file downloads by file path, kept across launches. Each change is reported to the
 * registered listeners, to the app handler (message 121 with "downloadInfo"; 120 with the path
 * when a file is complete) and as a local broadcast (com.torbedor.iReader.download.Change /
 * Cancel with FileName, PackageName, Status and Progress).
 */
public class FileDownloadManager {

    /**
     * The same action strings DownloadReceiver tells apart.
     */
    public static final String ACTION_CHANGE = "com.torbedor.iReader.download.Change";
    public static final String ACTION_CANCEL = "com.torbedor.iReader.download.Cancel";
    public static final int MSG_FINISHED = 120;
    public static final int MSG_CHANGED = 121;

    /** Told about every change of a download, on the main thread. */
    public interface DownloadListener {
        void onDownloadChanged(FileDownloadInfor info);
    }

    private static final FileDownloadManager INSTANCE = new FileDownloadManager();

    /**
     * Keeps insertion order, so getFilePropertys lists downloads in the order each path first
     * entered the table.
     */
    private final Map<String, FileDownload> mTasks = new LinkedHashMap<>();
    /**
     * Copy-on-write, so the main-thread loop in notifyChanged can run while listeners are added or
     * removed from any thread.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Every listener call is posted through this handler, so it runs on the main thread whichever
     * thread reported the change.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the manager's lock. It is set before the records are read; a record that fails to
     * parse is skipped for the rest of the session.
     */
    private boolean mLoaded;

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences("file_download", Context.MODE_PRIVATE);
    }

    /**
     * Called at the start of every query and change, so the saved records are in the table before
     * any lookup. Each stored value is the JSON from toJson, keyed by file path.
     */
    private synchronized void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                FileDownloadInfor infor = FileDownloadInfor.fromJson(new JSONObject(String.valueOf(entry.getValue())));
                // A download running when the app stopped continues only when started again.
                if (infor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
                    infor.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSED;
                }
                // The preference key, not the saved path field, becomes the table key; save writes
                // both from the same path, so they agree.
                mTasks.put(entry.getKey(), new FileDownload(infor));
            } catch (Exception ignored) {
            }
        }
    }

    private void save(FileDownloadInfor infor) {
        // apply writes in the background. The key is the file path, so a second download to the
        // same path overwrites the first record.
        prefs().edit().putString(infor.getFilePath(), infor.toJson().toString()).apply();
    }

    public void addListener(DownloadListener listener) {
        // A listener added twice is kept once, so it is told once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    // ------------------------------------------------------------------ queries

    public synchronized FileDownload getTask(String path) {
        ensureLoaded();
        // A null path gets null back without a lookup.
        return path == null ? null : mTasks.get(path);
    }

    public FileDownloadInfor getProperty(String path) {
        // getProperty and getDownloadInfo go through getTask, so they also trigger loading and
        // return null for an unknown path.
        FileDownload task = getTask(path);
        return task == null ? null : task.mFileProperty;
    }

    public DOWNLOAD_INFO getDownloadInfo(String path) {
        FileDownloadInfor infor = getProperty(path);
        return infor == null ? null : infor.mDownload_INFO;
    }

    /** The downloads of one type, or null when there are none. */
    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type) {
        ensureLoaded();
        ArrayList<FileDownloadInfor> list = new ArrayList<>();
        for (FileDownload task : mTasks.values()) {
            if (task.mFileProperty.mType == type) {
                list.add(task.mFileProperty);
            }
        }
        // Callers must handle null, not an empty list, when nothing matches.
        return list.isEmpty() ? null : list;
    }

    // ------------------------------------------------------------------ changes

    /** Registers (or updates) a download without starting it; returns its task. */
    public synchronized FileDownload add(FileDownloadInfor infor) {
        ensureLoaded();
        // A record without a path cannot be keyed, so it is refused with null and nothing is
        // saved.
        if (infor == null || TextUtils.isEmpty(infor.getFilePath())) {
            return null;
        }
        FileDownload task = mTasks.get(infor.getFilePath());
        // A different record object for the same path replaces the task, and the old worker is
        // stopped so its late reports cannot overwrite the new record. Adding the same object
        // again keeps the task and only saves it.
        if (task == null || task.mFileProperty != infor) {
            if (task != null) {
                task.stop();
            }
            task = new FileDownload(infor);
            mTasks.put(infor.getFilePath(), task);
        }
        // Saved every time, so changed fields of an existing record reach storage.
        save(infor);
        return task;
    }

    /** Registers a download with the given status (4 marks a file already complete). */
    public FileDownload add(FileDownloadInfor infor, int status) {
        if (infor == null) {
            return null;
        }
        infor.mDownload_INFO.downloadStatus = status;
        // A finished file takes its size from disk for both current and total: a 2048-byte file
        // records 2048 of 2048, and a missing file gives 0 of 0.
        if (status == DOWNLOAD_INFO.STATUS_FINISHED) {
            File file = new File(infor.getFilePath());
            int size = (int) file.length();
            infor.mDownload_INFO.setProgress(size, size);
        }
        FileDownload task = add(infor);
        // Unlike add(infor), this form reports the change on every channel at once.
        notifyChanged(infor);
        return task;
    }

    public void start(String path) {
        FileDownload task = getTask(path);
        if (task != null) {
            task.start();
        }
    }

    /** Pauses a running download, resumes any other. */
    public void changeStatus(String path) {
        FileDownload task = getTask(path);
        if (task == null) {
            return;
        }
        // Any status other than running, including failed or finished, starts the task again; a
        // finished one fetches the file anew.
        if (task.mFileProperty.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            task.pause();
        } else {
            task.start();
        }
    }

    public void pause(String path) {
        FileDownload task = getTask(path);
        if (task != null) {
            task.pause();
        }
    }

    /** Stops and forgets a download; deleteFile also removes what was downloaded. */
    public void cancel(String path, boolean deleteFile) {
        FileDownload task;
        // Only the table removal is under the lock; stopping, deleting files and broadcasting run
        // after it.
        synchronized (this) {
            ensureLoaded();
            task = mTasks.remove(path);
        }
        if (task == null) {
            return;
        }
        // stop marks the task cancelled, so a worker that is still running ends without reporting.
        task.stop();
        if (deleteFile) {
            task.deleteFiles();
        }
        prefs().edit().remove(path).apply();
        // The removed record is marked failed, so the cancel broadcast carries that status;
        // DownloadReceiver sends -1 for any cancel in any case.
        task.mFileProperty.mDownload_INFO.downloadStatus = DOWNLOAD_INFO.STATUS_FAILED;
        broadcast(ACTION_CANCEL, task.mFileProperty);
    }

    /** Forgets the finished download of an opened recommended book (its file stays). */
    public void removeRecommedDb(String bookPath, int bookType, int bookId) {
        FileDownloadInfor infor = getProperty(bookPath);
        // Only a finished download is forgotten; a running or paused one is left as it is.
        if (infor != null && infor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED) {
            synchronized (this) {
                mTasks.remove(bookPath);
            }
            prefs().edit().remove(bookPath).apply();
        }
    }

    /** Drops the records of finished downloads whose file is gone. */
    public void checkBookAndDeleteRecord() {
        List<String> gone = new ArrayList<>();
        // Paths are collected first and removed after the loop, because removing entries while
        // iterating them would break the iteration.
        synchronized (this) {
            ensureLoaded();
            for (Map.Entry<String, FileDownload> entry : mTasks.entrySet()) {
                DOWNLOAD_INFO info = entry.getValue().mFileProperty.mDownload_INFO;
                // Only finished records are checked, so partial downloads keep their record even
                // when no file is on disk yet.
                if (info.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED && !new File(entry.getKey()).exists()) {
                    gone.add(entry.getKey());
                }
            }
            for (String path : gone) {
                mTasks.remove(path);
            }
        }
        // The preference removals are batched into one apply, outside the lock.
        SharedPreferences.Editor editor = prefs().edit();
        for (String path : gone) {
            editor.remove(path);
        }
        editor.apply();
    }

    // ------------------------------------------------------------------ reporting

    void onChanged(FileDownload task) {
        FileDownloadInfor infor = task.mFileProperty;
        int status = infor.mDownload_INFO.downloadStatus;
        // Progress while running is not saved; the stored record keeps the last settled status and
        // the progress it had then.
        if (status != DOWNLOAD_INFO.STATUS_RUNNING) {
            save(infor);
        }
        notifyChanged(infor);
    }

    private void notifyChanged(final FileDownloadInfor infor) {
        final DOWNLOAD_INFO info = infor.mDownload_INFO;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", info);
        Message msg = Message.obtain();
        msg.what = MSG_CHANGED;
        msg.setData(data);
        APP.sendMessage(msg);
        // A finished download sends a second message, 120, with just the file path, after the 121
        // change message.
        if (info.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED) {
            APP.sendMessage(MSG_FINISHED, info.filePathName);
        }
        broadcast(ACTION_CHANGE, infor);
        // The handler message and the broadcast go out from the calling thread, which for worker
        // reports is the download thread; only the listeners wait for the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    listener.onDownloadChanged(infor);
                }
            }
        });
    }

    private void broadcast(String action, FileDownloadInfor infor) {
        Intent intent = new Intent(action);
        String path = infor.getFilePath();
        // FileName is the part after the last slash, so /a/b/book.zip gives book.zip; a path
        // without a slash is kept whole.
        intent.putExtra("FileName", path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
        if (infor.mFileInforExt != null) {
            intent.putExtra("PackageName", infor.mFileInforExt.getPackageName());
        }
        intent.putExtra("Status", infor.mDownload_INFO.downloadStatus);
        // The percentage is sent as a whole number, so a fractional value such as 42.7 becomes 42.
        intent.putExtra("Progress", (int) infor.mDownload_INFO.mPercentage);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }
}
