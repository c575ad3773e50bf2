/*
 * Sends a GET for one book id and reports to the callback on the main thread: onResult with the
 * buyable flag when the answer parses, otherwise onFailed. Each check uses a fresh HttpChannel and
 * needs no shared state beyond the handler.
 */
package bookinfo;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/** Asks the backend whether a book can be bought; the answer comes on the main thread. */
public class BookInfoChecker {
    /** GET ?bid=: {"buyable": true|false}. */
    public static final String URL_BOOK_BUYABLE = URL.URL_BASE + "/api/book/buyable";

    public interface Callback {
        void onResult(boolean result);

        void onFailed();
    }

    /**
     * Bound to the main looper so both callback methods run on the UI thread, whatever thread
     * delivers the HTTP event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void check(String bookId, final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_STRING) {
                    try {
                        // A body that is not JSON or has no buyable key throws here, which skips
                        // the return below and falls through to the failure branch.
                        final boolean buyable = new JSONObject(String.valueOf(data)).getBoolean("buyable");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(buyable);
                            }
                        });
                        return;
                    } catch (Exception e) {
                        // a malformed answer counts as a failure
                    }
                }
                // Reached for HTTP errors and for strings that failed to parse; events of any
                // other type post nothing to the callback.
                if (type == HttpEvent.EVENT_STRING || type == HttpEvent.EVENT_ERROR) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_BOOK_BUYABLE + "?bid=" + bookId));
    }
}
