/*
 * Serves video requests by splitting the remote file into 2 MB chunks cached on disk and streaming
 * them into the response. handleRequest takes the URL from the path query parameter; writeContent
 * resolves the total length from a memory map, then a length file, then a HeadRequest, and
 * writeWholeVideo or writeRange walks the chunks from the start position. Each chunk is read from
 * its finished file through FileChunkReader or straight from its running ChunkDownloadTask, which
 * getChunkReader takes from the shared ChunkLoaderManager under a class-level lock. prefetchChunks
 * starts downloads for the chunks that follow, and prefetchCount is static, so it is shared by
 * every instance.
 */
package com.torbedor.video;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.net.HttpClient;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import download.ChunkDownloadTask;

import loader.ChunkLoader;
import loader.ChunkLoaderManager;

import request.HeadRequest;

import server.RequestHandler;
import server.ResponseWriter;

import util.CacheDirs;
import util.ChunkReader;
import util.KeyUtil;
import util.Logger;
import util.StringUtils;

/**
 * 本地视频请求处理：按 2M 分块下载缓存，并把内容输出给播放器。
 */
public class VideoCacheHandler implements RequestHandler {

    /**
     * Shared by the HeadRequest and by every ChunkDownloadTask this handler starts.
     */
    private HttpClient httpClient;

    /**
     * 2,097,152 bytes; a byte position maps to chunk position / CHUNK_SIZE, e.g. 5,000,000 lies in
     * chunk 2 at offset 805,696.
     */
    private static final int CHUNK_SIZE = 1024 * 1024 * 2;// 2M
    /**
     * Upper bound on how long fetchContentLength waits for the response header callback.
     */
    private static final int TIMEOUT_MS = 1000 * 20;// 20S

    /**
     * Maps each URL to its total length; filled by the header callback, and a URL found here skips
     * both the length file and the network.
     */
    private Map<String, Integer> contentLengthCache;

    /**
     * Default 0 makes prefetchChunks return without starting any download.
     */
    private static int prefetchCount = 0;

    public VideoCacheHandler(HttpClient client) {
        httpClient = client;
        contentLengthCache = new HashMap<String, Integer>();
    }

    /**
     * Targets position + CHUNK_SIZE * (i + 1) for each i below prefetchCount, e.g. position
     * 1,000,000 with count 2 checks 3,097,152 and 5,194,304 (chunks 1 and 2); stops at the first
     * target at or past contentLength, skips ready files, and adds a loader only when none exists,
     * leaving an existing one, even finished, in place.
     */
    private void prefetchChunks(String file, int position, int contentLength) throws IOException {
        for (int i = 0; i < prefetchCount; i++) {
            Logger.log("LOG", "cache next chip");
            int prePos = position + CHUNK_SIZE * (i + 1);
            if (prePos >= contentLength) {
                return;
            }
            String chunkFile = getChunkPath(file, prePos);
            if (!StringUtils.isFileReady(chunkFile)) {
                // Locks the class object, as getChunkReader does, so the get-then-add on the
                // shared manager is atomic across all instances.
                synchronized (VideoCacheHandler.class) {
                    ChunkLoader loader = ChunkLoaderManager.getInstance().get(chunkFile);
                    if (loader == null) {
                        loader = createChunkTask(file, chunkFile, prePos);
                        ChunkLoaderManager.getInstance().add(loader);
                    }
                }
            }
        }
    }

    /**
     * Aligns the position down to its chunk start and starts a download of that whole chunk as an
     * inclusive range, e.g. 3,000,000 gives 2,097,152 to 4,194,303; the end is not clipped to the
     * content length, and the task is already started when the loader is returned.
     */
    private ChunkLoader createChunkTask(String file, String chunkFile, int prePosChunk) {
        int chunkIndex = chunkIndex(prePosChunk);
        prePosChunk = chunkIndex * CHUNK_SIZE;
        ChunkDownloadTask taskHandler = new ChunkDownloadTask(httpClient);
        taskHandler.setup(file, chunkFile, true);
        taskHandler.setRange(prePosChunk, prePosChunk + CHUNK_SIZE - 1);
        taskHandler.start();
        ChunkLoader loader = new ChunkLoader(chunkFile, taskHandler);
        return loader;
    }

    /**
     * Lookup order is memory map, then length file, then network; a file value above 0 is returned
     * without being put into the map, so the file is read again on the next call.
     */
    private int fetchContentLength(final String url) throws IOException {
        if (contentLengthCache.containsKey(url)) {
            // 已有缓存
            return contentLengthCache.get(url);
        } else {
            // 从本地取缓存
            int videoLength = readCachedContentLength(url);
            if (videoLength > 0) {
                return videoLength;
            }
        }
        // Local monitor shared only by this call's listener and the wait below.
        final Object lock = new Object();
        HeadRequest head = new HeadRequest(httpClient);
        head.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent channel, int event, Object data) {
                // 10：收到响应头
                if (event == HttpEvent.EVENT_HEADER_MAP) {
                    // For the header event the data is cast to a map of header names to values;
                    // other events are ignored.
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) data;
                    synchronized (lock) {
                        // A canceled channel returns without notifying, so the waiter wakes only
                        // when TIMEOUT_MS runs out.
                        if (channel.isCanceled()) {
                            return;
                        }
                        String videoType = map.get("content-type");
                        // 保存
                        String lengthString = map.get("content-length");
                        // A length is stored only when both headers are present and the content
                        // type contains "video"; "text/html", for example, leaves the map
                        // untouched and the call ends in an IOException.
                        if (!TextUtils.isEmpty(lengthString) && !TextUtils.isEmpty(videoType)
                                && videoType.contains("video")) {
                            // A length that does not parse as an int is dropped silently;
                            // notifyAll below still runs.
                            try {
                                int videoLength = Integer.parseInt(lengthString);
                                contentLengthCache.put(url, videoLength);
                                writeCachedContentLength(url, videoLength);
                            } catch (Exception e) {
                                // nothing
                            }
                        }
                        // Wakes the waiter whether or not a length was stored; the check after the
                        // wait decides the outcome.
                        lock.notifyAll();
                    }
                }
            }
        });
        // The request is sent outside the lock, and the wait below is bounded by TIMEOUT_MS.
        head.sendRequest(url);
        // 等待
        synchronized (lock) {
            try {
                // Returns on notify, timeout or interrupt; the interrupt is swallowed and the map
                // is checked afterwards in every case.
                lock.wait(TIMEOUT_MS);
            } catch (InterruptedException e) {
                // nothing
            }
        }
        // 假如等待后仍取不到长度 抛出异常
        if (!contentLengthCache.containsKey(url) || contentLengthCache.get(url) == 0) {
            // Reached after a timeout, a non-video type, a missing or unparsable length, or a
            // stored 0.
            throw new IOException();
        }
        return contentLengthCache.get(url);
    }

    /**
     * Gives a FileChunkReader when the chunk file is ready, otherwise the chunk's
     * ChunkDownloadTask, reusing a running loader and replacing one whose task has finished while
     * the file is still not ready; prefetch is triggered on both paths.
     */
    private ChunkReader getChunkReader(String url, int position, int contentLength) throws IOException {
        String chunkFile = getChunkPath(url, position);
        // 如果分块空间已经满
        if (StringUtils.isFileReady(chunkFile)) {
            prefetchChunks(url, position, contentLength);
            // The caller owns this reader and must close it; the streaming loops close only
            // FileChunkReader instances.
            return new FileChunkReader(chunkFile);
        }

        // 判断分块任务
        ChunkLoader loader = null;
        synchronized (VideoCacheHandler.class) {
            loader = ChunkLoaderManager.getInstance().get(chunkFile);
            // 没有 或者已完成 新建
            if (loader == null || loader.getTask().isFinished()) {
                loader = createChunkTask(url, chunkFile, position);
                ChunkLoaderManager.getInstance().add(loader);
            }
        }
        // 预读其他分块

        prefetchChunks(url, position, contentLength);
        // Every loader here comes from createChunkTask, so its task is a ChunkDownloadTask, and
        // the caller reads directly from the download while it runs.
        return ((ChunkDownloadTask) loader.getTask());
    }

    /**
     * Builds "<key>_<index>" in the cache directory, e.g. position 5,000,000 gives index 2; throws
     * IOException when no cache directory is available.
     */
    private String getChunkPath(String url, int position) throws IOException {
        File cacheDirectory = CacheDirs.getCacheDir();
        if (cacheDirectory == null) {
            throw new IOException();
        }
        int chunkIndex = chunkIndex(position);
        File file = new File(cacheDirectory, String.format("%s_%s", KeyUtil.getKey(url), chunkIndex));
        return file.getAbsolutePath();
    }

    private int chunkIndex(int position) {
        return position / CHUNK_SIZE;
    }

    /**
     * A position of -1 selects the whole-video response; any other value streams from that byte to
     * the last byte, since end does not limit the range. Returns true whenever it completes;
     * failures arrive as IOException from fetchContentLength.
     */
    private boolean writeContent(String file, String path, OutputStream out, int position, int end) throws IOException {
        boolean range = false;
        if (position != -1) {
            range = true;
        } else {
            position = 0;
        }
        int contentLength = fetchContentLength(file);
        if (!range) {
            // 整个视频的情况
            writeWholeVideo(file, out, contentLength);
        } else {
            writeRange(file, out, contentLength, position);
        }
        return true;
    }

    /**
     * Writes a header with the full length, then streams from byte 0 in pieces of at most 32 KB.
     */
    private void writeWholeVideo(String file, OutputStream out, int contentLength) throws IOException {
        ResponseWriter.writeHeader(out, contentLength,
                "video/mpeg4");
        int maxSend = 32 * 1024;
        byte[] buffer = new byte[maxSend];
        // cache
        int lastChunnkIndex = -1;
        // 每次启动有最后一个分块情况
        int size = 0;
        int position = 0;
        ChunkReader chunk = null;
        try {
            while (position < contentLength) {
                int chunkIndex = chunkIndex(position);
                // A new reader is taken when the chunk index changes or the previous read returned
                // -1; a read of 0 keeps the same reader and retries on the next pass.
                if (lastChunnkIndex != chunkIndex || size == -1) {
                    // 新分块
                    if (chunk instanceof FileChunkReader) {
                        chunk.close();
                    }
                    chunk = getChunkReader(file, position, contentLength);
                    lastChunnkIndex = chunkIndex;
                }
                // e.g. position 2,100,000 gives offset 2,848 and sendSize min(2,094,304, 32,768) =
                // 32,768, keeping each request inside one chunk.
                int chunkOffset = position % CHUNK_SIZE;
                int sendSize = CHUNK_SIZE - chunkOffset;
                if (sendSize > maxSend) {
                    sendSize = maxSend;
                }
                // 读取
                if (chunk != null) {
                    // chunkOffset is a position inside the chunk, not inside the buffer; read
                    // bytes always start at buffer index 0.
                    size = chunk.read(buffer, chunkOffset, sendSize);
                    if (size > 0) {
                        // 写入
                        out.write(buffer, 0, size);
                        position += size;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends streaming and is not rethrown, so the client gets a shortened
            // body and the output is still closed below.
            if (chunk != null) {
                chunk.close();
            }
        }
        out.close();
    }

    /**
     * Same loop as writeWholeVideo but from position, with a header for position..contentLength -
     * 1; e.g. length 10,000,000 from 4,000,000 sends 6,000,000 bytes.
     */
    private void writeRange(String file, OutputStream out, int contentLength, int position) throws IOException {
        ResponseWriter.writeRangeHeader(out, contentLength - position, "video/mpeg4", position,
                contentLength - 1, contentLength);
        int maxSend = 32 * 1024;
        byte[] buffer = new byte[maxSend];
        // cache
        int lastChunnkIndex = -1;
        // 每次启动有最后一个分块情况
        int size = 0;
        ChunkReader chunk = null;
        try {
            while (position < contentLength) {
                int chunkIndex = chunkIndex(position);
                if (lastChunnkIndex != chunkIndex || size == -1) {
                    // 新分块
                    if (chunk instanceof FileChunkReader) {
                        chunk.close();
                    }
                    chunk = getChunkReader(file, position, contentLength);
                    lastChunnkIndex = chunkIndex;
                }
                int chunkOffset = position % CHUNK_SIZE;
                int sendSize = CHUNK_SIZE - chunkOffset;
                if (sendSize > maxSend) {
                    sendSize = maxSend;
                }
                // 读取
                if (chunk != null) {
                    size = chunk.read(buffer, chunkOffset, sendSize);
                    if (size > 0) {
                        // 写入
                        out.write(buffer, 0, size);
                        position += size;
                    }
                }
            }
        } catch (Exception e) {
            if (chunk != null) {
                chunk.close();
            }
        }
        out.close();
    }

    /**
     * The path query parameter is the remote URL and also the cache key; min is the start byte or
     * -1.
     */
    @Override
    public boolean handleRequest(OutputStream out, String request, int min, int max) throws IOException {
        Uri uri = Uri.parse(request);
        String file = uri.getQueryParameter("path");
        // A missing or empty path gets an error response and false.
        if (file == null || file.equals("")) {
            ResponseWriter.writeError(out, request);
            return false;
        }
        // Throws IOException early when there is no cache directory, before any network work.
        String path = getChunkPath(file, min);
        return writeContent(file, path, out, min, max);
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    /**
     * Opens the finished chunk file in "rw" mode; if it cannot be opened the channel stays null
     * and every read throws IOException, ending the streaming loop.
     */
    class FileChunkReader implements ChunkReader {
        private FileChannel channel;

        public FileChunkReader(String chunkFile) {
            try {
                channel = new RandomAccessFile(chunkFile, "rw").getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void close() {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * offset is the file position; the whole buffer is filled from index 0 and size is not
         * used, so up to buffer.length bytes come back, fewer at the chunk end, and -1 past the
         * end.
         */
        @Override
        public int read(byte[] buffer, int offset, int size) throws IOException {
            if (channel != null) {
                channel.position(offset);
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                return channel.read(byteBuffer);
            } else {
                throw new IOException();
            }
        }

    }

    /**
     * Parses the first line of the URL's length file; returns 0 when the file is missing or its
     * content is not a number, and the caller treats 0 or less as absent.
     */
    public int readCachedContentLength(String url) {
        File cachedContentLength = CacheDirs.getLengthFile(url);
        if (cachedContentLength != null && cachedContentLength.exists()) {
            int contentLength = 0;
            // read
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(cachedContentLength));
                String result = br.readLine();
                contentLength = Integer.parseInt(result);
            } catch (Exception e) {
            } finally {
                try {
                    if (br != null)
                        br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return contentLength;
        }
        return 0;
    }

    /**
     * Static, so the count applies to every instance; 0 or a negative value turns prefetching off.
     */
    public void setPrefetchCount(int count) {
        prefetchCount = count;
    }

    /**
     * Overwrites the length file with the decimal length; any failure, including a null file from
     * getLengthFile, is swallowed.
     */
    public void writeCachedContentLength(String url, int contentLength) {
        BufferedWriter bw = null;
        try {
            File cachedContentLength = CacheDirs.getLengthFile(url);
            bw = new BufferedWriter(new FileWriter(cachedContentLength));
            bw.write(String.valueOf(contentLength));
        } catch (Exception e) {
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
