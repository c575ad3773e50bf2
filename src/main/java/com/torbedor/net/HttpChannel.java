/*
 * Runs one HTTP GET or POST per call on a thread pool shared by all channels and reports each
 * stage to a single listener. A request either returns its body as text, or raw bytes when the
 * body is gzip, or writes it to a file with progress events. Every request gets a sequence number.
 * Cancelling records the current number and cuts the live connection, and every later event of
 * that request is then dropped. Failed attempts, including non-2xx answers, are retried up to the
 * given count before one error event is sent.
 */
package com.torbedor.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import http.HttpEventData;

/**
 * One HTTP request over HttpURLConnection, run on a worker thread. Results go to the listener as
 * events (codes in HttpEvent): 0 on failure, 5 with the body text (6 with the raw bytes when the
 * body is gzip data), 7 with the path once a download is written, 8 with progress while it is.
 * A channel passes itself as the event, so a listener can cancel it.
 */
public class HttpChannel extends HttpEvent {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Threads are created as needed and reused, so many channels can run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HttpEventListener mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private volatile HttpURLConnection mConnection;

    public HttpChannel() {
    }

    public HttpChannel(HttpEventListener listener) {
        mListener = listener;
    }

    /**
     * These four setters and the constructor all replace the same single listener; events read it
     * at the moment they are sent.
     */
    public void setOnHttpEventListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void setHttpEventListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void setEventListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void setListener(HttpEventListener listener) {
        mListener = listener;
    }

    /**
     * Headers apply to every later request on this channel, and a repeated name overwrites the
     * earlier value.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /** The number of the latest request, and of the latest one cancelled. */
    private volatile int mRequestSeq;
    /**
     * Starting at -1 means a new channel, whose request number is 0, does not count as cancelled.
     */
    private volatile int mCanceledSeq = -1;

    /** Cancels the running request; a request started later on this channel still runs. */
    @Override
    public void cancel() {
        super.cancel();
        mCanceledSeq = mRequestSeq;
        // The connection is read into a local once, because the worker thread clears the field
        // when an attempt ends.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            // Disconnecting makes a blocked connect or read fail at once; the retry loop then
            // stops because this request counts as cancelled.
            connection.disconnect();
        }
    }

    // ------------------------------------------------------------------ text requests (GET)

    public void getUrlString(String url) {
        // Every plain GET alias passes no body and no file, with no retries.
        start(url, null, null, 0);
    }

    public void requestGet(String url) {
        start(url, null, null, 0);
    }

    public void requestUrl(String url) {
        start(url, null, null, 0);
    }

    public void request(String url) {
        start(url, null, null, 0);
    }

    /** GET, tried again up to retryCount more times when it fails. */
    public void request(String url, int retryCount, int unused) {
        // The loop runs retryCount + 1 times, so a retryCount of 2 means at most three attempts.
        start(url, null, null, retryCount);
    }

    public void loadUrl(String url, int retryCount, int unused) {
        start(url, null, null, retryCount);
    }

    // ------------------------------------------------------------------ text requests (POST)

    public void post(String url, byte[] data) {
        // A null body becomes an empty array, because execute treats a null body as a GET.
        start(url, data == null ? new byte[0] : data, null, 0);
    }

    public void postBytes(String url, byte[] data) {
        post(url, data);
    }

    public void requestPost(String url, byte[] data) {
        post(url, data);
    }

    public void postUrl(String url, byte[] data, int retryCount, int unused) {
        start(url, data == null ? new byte[0] : data, null, retryCount);
    }

    // ------------------------------------------------------------------ downloads

    public void downloadFile(String url, String savePath) {
        start(url, null, savePath, 0);
    }

    public void getUrlFile(String url, String savePath) {
        start(url, null, savePath, 0);
    }

    public void downloadToFile(String url, String savePath) {
        start(url, null, savePath, 0);
    }

    /** POSTs data and writes the response body to savePath. */
    public void postUrlFile(String url, byte[] data, String savePath) {
        start(url, data == null ? new byte[0] : data, savePath, 0);
    }

    // ------------------------------------------------------------------ worker

    @Override
    public boolean isCanceled() {
        // For example, cancelling request 3 sets the cancelled number to 3, and starting request 4
        // makes this false again.
        return mCanceledSeq >= mRequestSeq;
    }

    private void start(final String url, final byte[] postData, final String savePath, final int retryCount) {
        final int seq = ++mRequestSeq;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // The loop also stops as soon as this request is cancelled between attempts.
                for (int i = 0; i <= retryCount && mCanceledSeq < seq; i++) {
                    try {
                        execute(url, postData, savePath, seq);
                        return;
                    } catch (Exception e) {
                        error = String.valueOf(e.getMessage());
                    } finally {
                        // The field is cleared after success too, so a later cancel cannot
                        // disconnect a finished request.
                        mConnection = null;
                    }
                }
                // Only reached when every attempt threw; notifyEvent drops it if the request was
                // cancelled.
                notifyEvent(EVENT_ERROR, error, seq);
            }
        });
    }

    private void execute(String url, byte[] postData, String savePath, int seq) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        mConnection = conn;
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (postData != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The check is case-sensitive, so a caller header named in another case gets this
            // default as well.
            if (!mHeaders.containsKey("Content-Type")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(postData);
            } finally {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        int contentLength = conn.getContentLength();
        // The length is -1 when the server sends none. Both header events repeat on each retry
        // attempt.
        notifyEvent(EVENT_HEADER, new HttpEventData(code, contentLength), seq);
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                // The status line has a null key and is skipped. Only the first value of a
                // repeated header is kept.
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        notifyEvent(EVENT_HEADER_MAP, headers, seq);
        if (code < 200 || code >= 300) {
            conn.disconnect();
            // A non-2xx code throws like a network error, so it is retried and ends as
            // EVENT_ERROR.
            throw new IOException("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        try {
            if (savePath != null) {
                // A 206 answer continues a file that already holds the first bytes.
                writeFile(in, savePath, code == HttpURLConnection.HTTP_PARTIAL, contentLength, seq);
                // A download stopped by cancel ends without the file event, leaving whatever bytes
                // were already written.
                if (mCanceledSeq < seq) {
                    notifyEvent(EVENT_FILE, savePath, seq);
                }
            } else {
                byte[] body = readAll(in);
                // The gzip magic bytes decide this; the caller must unpack the bytes itself.
                if (isGzip(body)) {
                    notifyEvent(EVENT_BYTES, body, seq);
                } else {
                    notifyEvent(EVENT_STRING, new String(body, StandardCharsets.UTF_8), seq);
                }
            }
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    private void writeFile(InputStream in, String savePath, boolean append, long total, int seq) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // When appending, existing bytes stay and the new ones follow them.
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            // Reads of up to 8192 bytes go on until end of stream or cancel; a 20000-byte body
            // gives at least three progress events ending at 20000.
            while (mCanceledSeq < seq && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                // The current count and total cover only this response, not bytes already in an
                // appended file.
                notifyEvent(EVENT_PROGRESS, new DATA_ON_FILE(current, total), seq);
            }
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isGzip(byte[] body) {
        return body.length >= 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
    }

    private void notifyEvent(int type, Object data, int seq) {
        // The listener is read once so a concurrent setter cannot swap it mid-call; it runs on the
        // worker thread.
        HttpEventListener listener = mListener;
        if (listener != null && mCanceledSeq < seq) {
            listener.onHttpEvent(this, type, data);
        }
    }
}
