/*
 * Issues a HEAD request on a new thread named video-head and reports through the listener from
 * setListener: a map of lower-cased header names to their first value, or the exception message on
 * failure. Callbacks arrive on that worker thread, and the connection is disconnected in finally
 * whenever it was opened.
 */
package request;

import com.torbedor.net.HttpClient;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HEAD request on a worker thread: the listener gets event 10 with the response headers (lower-case
 * names), or 0 on failure. The request passes itself as the event, so it can be canceled.
 */
public class HeadRequest extends HttpEvent {

    private final HttpClient mClient;
    private HttpEventListener mListener;

    public HeadRequest(HttpClient client) {
        // A null client is replaced with a new default HttpClient, so mClient is never null.
        mClient = client == null ? new HttpClient() : client;
    }

    public void setListener(HttpEventListener listener) {
        mListener = listener;
    }

    public void sendRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = mClient.open(url, "HEAD", -1, -1);
                    connection.connect();
                    HashMap<String, String> headers = new HashMap<>();
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        // Skips the status-line entry, whose key is null in HttpURLConnection, and
                        // names without values; only the first value of a repeated header is kept.
                        if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
                        }
                    }
                    report(EVENT_HEADER_MAP, headers);
                } catch (Exception e) {
                    report(EVENT_ERROR, e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "video-head").start();
    }

    private void report(int event, Object data) {
        // With no listener set the result is dropped, so set the listener before sendRequest.
        if (mListener != null) {
            mListener.onHttpEvent(this, event, data);
        }
    }
}
