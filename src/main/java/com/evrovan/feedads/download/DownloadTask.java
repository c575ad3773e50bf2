/*
 * Downloads one URL into a local file by splitting it into byte ranges that parallel threads
 * fetch, and reports to an optional listener on the main thread. start2 first learns the length
 * with a plain GET on a background thread, sizes the file, then starts one DownloadThread per
 * range. Each thread writes its range at its offset in the shared file and updates the shared
 * downloaded count and activeThreads. Progress, finish and failure reach the listener as message
 * codes through the main-looper handler. pause and resume flip the shared state string, which
 * running threads check after each chunk, waiting on the STATE_PAUSED constant as a monitor.
 */
package com.evrovan.feedads.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    public final static String DOWNLOAD_FILE_KEY  = "download_file";

    public static final int DEFAULT_THREAD_COUNT = 1;
    public int threadCount = DEFAULT_THREAD_COUNT;
    public Context      context;
    /**
     * Incremented in each DownloadThread constructor and decremented when a thread finishes
     * reading; the thread that brings it to zero while still running reports completion.
     */
    public volatile int activeThreads;
    public String       url;
    public Thread[]     threads;
    public String       fileName;
    public String       filePath;
    public int          fileLength;
    /**
     * Sum of bytes read across all threads, counted only while a listener is set; it is divided by
     * fileLength to get the percentage.
     */
    public volatile long downloaded;
    public DownloadListener2 listener ;
    /**
     * Compared with equals against the STATE_ constants; within this class only pause and resume
     * change it after construction.
     */
    public String       state        = STATE_IDLE;
    public final static String START_POSITION_KEY = "start_position";
    public final static String LENGTH_KEY = "curr_length";
    public final static String PROGRESS_KEY = "curr_progress";
    public final static String STATE_IDLE = "1";
    public final static String STATE_DOWNLOADING = "2";
    public final static String STATE_PAUSED = "3";
    public DownloadTask(Context context, String url, String filePath) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT , "",null);
    }

    public DownloadTask(Context context, String url, String filePath, String fileName) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT , fileName,null);
    }

    public DownloadTask(Context context, String url, String filePath, String fileName, DownloadListener2 listener) {
        this(context, url, filePath, DEFAULT_THREAD_COUNT , fileName,listener);
    }

    public DownloadTask(Context context, String url, String filePath, int threadCount, String fileName) {
        this(context, url, filePath, threadCount, fileName,null);
    }

    public DownloadTask(Context context, String url, String filePath, int threadCount, String fileName,DownloadListener2 listener) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.threadCount = threadCount;
        activeThreads = 0;
        this.listener = listener;
        // The file is created up front if it is missing so that start2 can open it with
        // RandomAccessFile; a creation failure is only printed, not thrown.
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From here on filePath holds the full path of the file, not the directory that was passed
        // in.
        this.filePath = file.getAbsolutePath();
        this.fileName = fileName;
    }

    public interface DownloadListener2 {
        void onFinished(String filePath, String fileName, long fileLength);
        void onProgress(String fileName,long fileLength,long downloaded,int progress);
        void onStarted(String fileName,long fileLength);
        void onFailed();
        void onPaused(String fileName,long fileLength,long downloaded);
        void onResumed(String fileName,long fileLength,long downloaded);
    }

    /**
     * Both codes are above 100, so they do not clash with the progress percentages 0 to 100, which
     * are sent as message codes.
     */
    public final int              MSG_FINISHED = 257;
    public final int              MSG_FAILED = 258;
    /**
     * Last percentage seen; repeated messages with the same value are dropped, so the listener
     * hears about each change once.
     */
    public int lastProgress;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(listener==null)
                return;
            if(msg.what== MSG_FINISHED){
                listener.onFinished(filePath, fileName, fileLength);
            }else if(msg.what == MSG_FAILED){
                listener.onFailed();
            }else {
                // any other message code is the progress percentage
                if (lastProgress != msg.what) {
                    lastProgress = msg.what;
                    // While paused, lastProgress is still updated but the listener is not called,
                    // so that percentage is not reported later either.
                    if (!state.equals(STATE_PAUSED)) {
                        listener.onProgress(fileName, fileLength, downloaded, msg.what);
                    }
                }
            }
        }
    };

/**
 * Fetches one inclusive byte range with an HTTP Range request and writes it at rangeStart in the
 * shared file; cancel makes the read loop stop after its current chunk.
 */
public class DownloadThread extends Thread {
    public boolean running = true;
    public long    rangeStart;
    public long    rangeEnd;

    public void cancel() {
        running = false;
    }

    private DownloadThread(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        // The count is raised on the constructing thread as each range is created, not when the
        // thread starts running.
        activeThreads++;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
            connection.setConnectTimeout(5000);
            // Only a 206 partial response is accepted; a server that ignores Range and answers 200
            // is reported as a failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = connection.getInputStream();
                RandomAccessFile accessFile = new RandomAccessFile(filePath, "rwd");
                accessFile.seek(rangeStart);
                int len = -1;
                byte[] data = new byte[1024];
                while ((len = inputStream.read(data)) != -1 && running) {
                    if (listener != null) {
                        downloaded += len;
                        // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50, which is sent as
                        // the message code.
                        int prog = (int)(downloaded / (float)fileLength * 100);
                        handler.sendEmptyMessage(prog);
                    }
                    accessFile.write(data, 0, len);
                    // After each chunk the thread blocks on the STATE_PAUSED string while the
                    // state is paused, until resume calls notifyAll on the same object.
                    synchronized (STATE_PAUSED) {
                        if (state.equals(STATE_PAUSED)) {
                            STATE_PAUSED.wait();
                        }
                    }
                }
                inputStream.close();
                accessFile.close();
                activeThreads--;
                // A cancelled thread exits without reporting; only the last thread to finish while
                // running sends 100 and then MSG_FINISHED, and then drops the thread array.
                if (running) {
                    if (activeThreads == 0) {
                        handler.sendEmptyMessage(100);
                        handler.sendEmptyMessage(MSG_FINISHED);
                        threads = null;
                    }
                }
            } else {
                handler.sendEmptyMessage(MSG_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_FAILED);
        } finally {
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }
}

    /**
     * The setup runs on a new thread because it does network I/O; threads is allocated once and
     * reused on later calls until clearThreads or completion sets it to null.
     */
    public void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (threads == null) {
                        threads = new Thread[threadCount];
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the server sends no length.
                        fileLength = connection.getContentLength();
                        if(listener!=null){
                            listener.onStarted(fileName,fileLength );
                        }
                        RandomAccessFile accessFile = new RandomAccessFile(filePath, "rwd");
                        // Presizing the file lets every thread seek to its own offset and write
                        // independently.
                        accessFile.setLength(fileLength);
                        accessFile.close();
                        // Example: 1000 bytes over 3 threads gives range 333, so the requests
                        // cover 0-332, 333-665 and 666-1000, because the last range always ends at
                        // fileLength.
                        int range = fileLength / threadCount;
                        for (int i = 0; i < threadCount; i++) {
                                threads[i] = new DownloadThread((long) i * range,
                                        i == threadCount - 1 ? fileLength : (long) (i + 1) * range - 1);
                                threads[i].start();
                        }
                    }else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }
    public void clearThreads(){
        if(this.threads!=null){
            this.threads = null;
        }
    }
    /**
     * A paused thread is blocked on the monitor, so it is resumed first; cancel then ends each
     * loop after its current chunk.
     */
    public void stop() {
        if (threads != null) {
            if(state.equals(STATE_PAUSED)){
                resume();
            }
            for (Thread t : threads) {
                ((DownloadThread) t).cancel();
            }
        }
    }

    /**
     * The listener is told before the state changes, and the state changes only once threads
     * exist; running threads then block at their next chunk boundary.
     */
    public void pause(){
        if(listener!=null){
            listener.onPaused(fileName,fileLength,downloaded );
        }
        if(threads!=null){
            state = STATE_PAUSED;
        }
    }
    /**
     * The state is set and waiting threads are woken under the same monitor they wait on, so a
     * thread between its check and its wait cannot miss the wakeup.
     */
    public void resume(){
        if(listener!=null){
            listener.onResumed(fileName,fileLength,downloaded );
        }
        if(threads!=null){
            synchronized (STATE_PAUSED){
                state = STATE_DOWNLOADING;
                STATE_PAUSED.notifyAll();
            }
        }
    }
}
