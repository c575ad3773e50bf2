/*
 * Builds the subscribe-list and reminder-switch requests, sends them through an HttpChannel and
 * turns each answer into exactly one callback on the main thread. Both public methods wrap the
 * caller's ResultCallback in a BodyCallback, and request does the shared work: it picks GET or
 * POST, reads "code", takes out "body" and posts onBody or onError through sMainHandler. A network
 * error event, an unreadable answer, a missing code or any code other than 0 ends in onError.
 * Events other than error and string are ignored.
 */
package request;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import model.SubscribeItem2;

/**
 * Backend calls of the follow-up reminder ("追更提醒") lists. Answers are JSON
 * {"code":0,"msg":"","body":{...}}; callbacks run on the main thread.
 * <pre>
 * GET  {URL_BASE}/api/shelf/subscribe/list?type=0|1&amp;page=N&amp;size=20
 *      body {"hasMore":bool,"list":[{"bookId","bookName","author","picUrl","lastChapter","subscribeState"}]}
 * POST {URL_BASE}/api/shelf/subscribe   form bookId=ID&amp;state=1|2   (1 reminder on, 2 off)
 * </pre>
 */
public class ShelfRequest {

    public static final String URL_SUBSCRIBE_LIST = URL.URL_BASE + "/api/shelf/subscribe/list";
    public static final String URL_SUBSCRIBE = URL.URL_BASE + "/api/shelf/subscribe";
    public static final int PAGE_SIZE = 20;

    /**
     * Both methods run on the main thread. In onFail, result is the request's own value (the book
     * id), or null for list loads.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFail(T result, int err_code, String err_msg);
    }

    /** Network failure or unreadable answer. */
    public static final int ERR_NET = -1;

    /**
     * A main-looper handler shared by every request, so callbacks may touch views whatever thread
     * the channel answers on.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Loads one page of list {@code type} (0 reminder on, 1 reminder off). */
    public static void loadSubscribeList(final int type, final int page, final ResultCallback<SubscribeItem2> callback) {
        // For example, type 0 and page 2 give "...?type=0&page=2&size=20", which request then
        // passes through URL.appendURLParam.
        String url = URL_SUBSCRIBE_LIST + "?type=" + type + "&page=" + page + "&size=" + PAGE_SIZE;
        request(url, null, new BodyCallback() {
            @Override
            public void onBody(JSONObject body) {
                // The page number goes to the parser along with the body. The body is an empty
                // object, never null, when the answer had none.
                callback.onSuccess(SubscribeItem2.parse(body, page));
            }

            @Override
            public void onError(int code, String msg) {
                // A failed list load has no partial result, so onFail gets null.
                callback.onFail(null, code, msg);
            }
        });
    }

    /** Switches the reminder of a book on (subscribe true) or off; the callback gets the book id. */
    public static void setSubscribe(final int bookId, boolean subscribe, final ResultCallback<Integer> callback) {
        // For example, book 42 switched off gives "bookId=42&state=2". The non-null bytes make
        // request send a POST.
        String form = "bookId=" + bookId + "&state=" + (subscribe ? 1 : 2);
        request(URL_SUBSCRIBE, form.getBytes(StandardCharsets.UTF_8), new BodyCallback() {
            @Override
            public void onBody(JSONObject body) {
                // The body is not read; code 0 alone counts as success.
                callback.onSuccess(bookId);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFail(bookId, code, msg);
            }
        });
    }

    interface BodyCallback {
        void onBody(JSONObject body);

        void onError(int code, String msg);
    }

    /** GET when post is null, else POST; hands the "body" object (may be empty) to the callback. */
    static void request(String url, byte[] post, final BodyCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    deliverError(callback, ERR_NET, "network error");
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        // Null data becomes the text "null", which is not a JSON object, so it
                        // throws and is reported as "bad response".
                        final JSONObject json = new JSONObject(String.valueOf(data));
                        // A missing code defaults to ERR_NET, so it can never pass as success.
                        final int code = json.optInt("code", ERR_NET);
                        if (code != 0) {
                            deliverError(callback, code, json.optString("msg"));
                            // Returns so that no success is posted after the error.
                            return;
                        }
                        JSONObject body = json.optJSONObject("body");
                        // Substitutes an empty object so that onBody never receives null.
                        final JSONObject result = body == null ? new JSONObject() : body;
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBody(result);
                            }
                        });
                    } catch (Exception e) {
                        deliverError(callback, ERR_NET, "bad response");
                    }
                }
            }
        });
        if (post == null) {
            channel.getUrlString(URL.appendURLParam(url));
        } else {
            channel.post(URL.appendURLParam(url), post);
        }
    }

    /**
     * Errors are posted the same way as successes, so both arrive on the main thread in posting
     * order.
     */
    private static void deliverError(final BodyCallback callback, final int code, final String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }
}
