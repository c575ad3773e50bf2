package download;

import com.torbedor.net.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import util.ChunkReader;

/**
 * Downloads one byte range of a video into a chunk file on a worker thread. The bytes go to
 * "chunkFile.tmp", renamed to chunkFile once complete, so a chunk file on disk is always whole.
 * While it runs, the task is also the reader of the chunk: read waits until the asked bytes are
 * written, and gives -1 once the download failed or the chunk ends before them.
 */
public class ChunkDownloadTask implements ChunkReader {

    private static final long WAIT_MS = 20000;

    private final HttpClient mClient;
    private String mUrl;
    private String mChunkFile;
    private File mTempFile;
    private int mStart;
    private int mEnd;
    private boolean mStarted;

    private final Object mLock = new Object();
    private int mWritten;
    private boolean mFinished;
    private boolean mFailed;
    private RandomAccessFile mReadFile;

    public ChunkDownloadTask(HttpClient client) {
        mClient = client == null ? new HttpClient() : client;
    }

    /** url: the video; chunkFile: where the chunk goes. overwrite drops a stale partial file. */
    public void setup(String url, String chunkFile, boolean overwrite) {
        mUrl = url;
        mChunkFile = chunkFile;
        mTempFile = new File(chunkFile + ".tmp");
        if (overwrite && mTempFile.exists()) {
            mTempFile.delete();
        }
    }

    /** Bytes start..end of the video, both inclusive. */
    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "video-chunk").start();
    }

    public boolean isFinished() {
        synchronized (mLock) {
            return mFinished || mFailed;
        }
    }

    public boolean isFailed() {
        synchronized (mLock) {
            return mFailed;
        }
    }

    private void download() {
        HttpURLConnection connection = null;
        RandomAccessFile file = null;
        try {
            connection = mClient.open(mUrl, "GET", mStart, mEnd);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            InputStream in = connection.getInputStream();
            // A server ignoring the range sends the whole video: skip to the chunk's start.
            if (code == HttpURLConnection.HTTP_OK && mStart > 0) {
                long skip = mStart;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) {
                        throw new IOException("short body");
                    }
                    skip -= n;
                }
            }
            file = new RandomAccessFile(mTempFile, "rw");
            int limit = mEnd - mStart + 1;
            byte[] buffer = new byte[32 * 1024];
            int n;
            while (mWritten < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - mWritten))) > 0) {
                file.seek(mWritten);
                file.write(buffer, 0, n);
                synchronized (mLock) {
                    mWritten += n;
                    mLock.notifyAll();
                }
            }
            file.close();
            file = null;
            File target = new File(mChunkFile);
            if (!mTempFile.renameTo(target)) {
                throw new IOException("rename failed");
            }
            synchronized (mLock) {
                mFinished = true;
                mLock.notifyAll();
            }
        } catch (Exception e) {
            synchronized (mLock) {
                mFailed = true;
                mLock.notifyAll();
            }
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        synchronized (mLock) {
            long deadline = System.currentTimeMillis() + WAIT_MS;
            while (offset >= mWritten && !mFinished && !mFailed) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return -1;
                }
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            if (offset >= mWritten) {
                return -1;
            }
            size = Math.min(size, mWritten - offset);
        }
        File source = new File(mChunkFile);
        if (mReadFile == null) {
            mReadFile = new RandomAccessFile(source.exists() ? source : mTempFile, "r");
        }
        try {
            mReadFile.seek(offset);
            return mReadFile.read(buffer, 0, size);
        } catch (IOException e) {
            // The temp file was renamed under the reader: reopen the finished chunk.
            close();
            mReadFile = new RandomAccessFile(source, "r");
            mReadFile.seek(offset);
            return mReadFile.read(buffer, 0, size);
        }
    }

    @Override
    public void close() {
        if (mReadFile != null) {
            try {
                mReadFile.close();
            } catch (IOException ignored) {
            }
            mReadFile = null;
        }
    }
}
