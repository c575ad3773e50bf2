/*
 * Fetches the two answers of the leave-reading dialog through the shared get helper. get accepts
 * an answer only when its code is 0 and it has a body object, then hands that body to a Parser.
 * The Parser builds a BookListData or a RewardInfo on the network thread and posts the finished
 * object to the caller through a main-looper Handler. Every other outcome, including a network
 * error, bad JSON or a non-zero code, goes to the callback's onFail through the same Handler. Each
 * request uses its own HttpChannel.
 */
package gold.task;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Loads what the leave-reading dialog offers from the backend:
 * GET /api/read/quit/books?bid=&path= -> {"code":0,"body":{"books":[{"id","name","author","cover",
 * "url","openExtra","tags":[..],"badge":{"text"}}]}};
 * GET /api/read/quit/reward -> {"code":0,"body":{"message","jumpUrl"}}.
 * Callbacks run on the main thread.
 */
public class RecommendLoader {

    public static final String URL_QUIT_BOOKS = URL.URL_BASE + "/api/read/quit/books";
    public static final String URL_QUIT_REWARD = URL.URL_BASE + "/api/read/quit/reward";

    public interface LoadCallback {
        void onSuccess(BookListData data);

        void onFail();
    }

    public interface RewardCallback {
        void onSuccess(RewardInfo data);

        void onFail();
    }

    /**
     * The only state shared between calls. Every success and failure is posted through it after
     * the parsing is finished.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public void loadBookList(String bookId, String bookPath, final LoadCallback callback) {
        // Both values are form-encoded, and null becomes empty, so a null bookId and null bookPath
        // give "?bid=&path=".
        String url = URL_QUIT_BOOKS + "?bid=" + encode(bookId) + "&path=" + encode(bookPath);
        get(url, new Parser() {
            @Override
            public void parse(JSONObject body) {
                final BookListData data = new BookListData();
                JSONArray books = body.optJSONArray("books");
                // A missing "books" array still reports success, with an empty list.
                for (int i = 0; books != null && i < books.length(); i++) {
                    JSONObject b = books.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the JSON array.
                    if (b == null) {
                        continue;
                    }
                    BookListData.BookItem2 item = new BookListData.BookItem2();
                    item.id = b.optString("id");
                    item.name = b.optString("name");
                    item.author = b.optString("author");
                    item.cover = b.optString("cover");
                    item.url = b.optString("url");
                    item.openExtra = b.optString("openExtra");
                    // tags is always a list here, empty when absent. badge stays null unless the
                    // answer has a badge object.
                    item.tags = new ArrayList<>();
                    JSONArray tags = b.optJSONArray("tags");
                    for (int t = 0; tags != null && t < tags.length(); t++) {
                        item.tags.add(tags.optString(t));
                    }
                    JSONObject badge = b.optJSONObject("badge");
                    if (badge != null) {
                        item.badge = new BookListData.Badge();
                        item.badge.text = badge.optString("text");
                    }
                    data.books.add(item);
                }
                // The whole list is built before the post, so the main thread never sees it partly
                // filled.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }

            @Override
            public void fail() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * No parameters are added to the URL here; the request is sent as is after appendURLParam.
     */
    public void loadReward(final RewardCallback callback) {
        get(URL_QUIT_REWARD, new Parser() {
            @Override
            public void parse(JSONObject body) {
                final RewardInfo info = new RewardInfo();
                // optString gives an empty string, not null, for a missing message or jumpUrl.
                info.message = body.optString("message");
                info.jumpUrl = body.optString("jumpUrl");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(info);
                    }
                });
            }

            @Override
            public void fail() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * parse receives only a body whose answer had code 0; fail covers every other outcome.
     */
    private interface Parser {
        void parse(JSONObject body);

        void fail();
    }

    /**
     * A missing code reads as -1 and fails. Data that is not a String, or JSON that cannot be
     * parsed, is caught and fails too. Event types other than error and string are ignored.
     */
    private static void get(String url, final Parser parser) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    parser.fail();
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) == 0 && body != null) {
                            parser.parse(body);
                        } else {
                            parser.fail();
                        }
                    } catch (Exception e) {
                        parser.fail();
                    }
                }
            }
        });
        channel.request(URL.appendURLParam(url));
    }

    /**
     * Both null and an encoding failure yield an empty string, so building the URL never throws
     * here.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
