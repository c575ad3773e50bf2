/*
 * Both public calls go through one private get helper, which accepts an answer only when its code
 * is 0 and it carries a body object, and otherwise reports failure. The BodyHandler given to get
 * parses the body on the network thread into an AdContent, or a coin and bonus pair. The finished
 * values are then posted through the instance's main-looper Handler to the caller's callback. Each
 * call opens its own HttpChannel, and no state is shared between calls apart from that Handler.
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
 * The chapter-end coin task on the backend:
 * GET /api/gold/float/status?taskId= -> {"code":0,"body":{"taskId","state"(0 available,1 taken),"coin","nextDelays":[ms]}};
 * GET /api/gold/float/claim?taskId= -> {"code":0,"body":{"coin","adBonus"}}.
 * Callbacks run on the main thread.
 */
public class AdApi {

    public static final String URL_STATUS = URL.URL_BASE + "/api/gold/float/status";
    public static final String URL_CLAIM = URL.URL_BASE + "/api/gold/float/claim";

    public interface ContentCallback {
        void onLoadFailed();

        void onLoaded(ChapterData.AdContent status);
    }

    public interface ClaimCallback {
        void onSuccess(int rewardGold, int adBonus);

        void onClaimFailed();
    }

    private interface BodyHandler {
        void onBody(JSONObject body);

        void onFail();
    }

    /**
     * One Handler per AdApi instance. Each result and failure crosses to the main thread through
     * it, after the parsing is finished.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The taskId is form-encoded, and null becomes an empty value, so the request is sent as
     * "taskId=".
     */
    public void loadStatus(String taskId, final ContentCallback callback) {
        get(URL_STATUS + "?taskId=" + encode(taskId), new BodyHandler() {
            @Override
            public void onBody(JSONObject body) {
                final ChapterData.AdContent status = new ChapterData.AdContent();
                status.taskId = body.optString("taskId");
                // A missing state is read as claimed (1), so an answer without the field never
                // makes isAvailable true.
                status.state = body.optInt("state", ChapterData.AdContent.STATE_CLAIMED);
                status.coin = body.optInt("coin");
                // nextDelays is set to a new list even when the array is absent, so onLoaded gets
                // an empty list rather than null; optLong turns an entry that is not a number into
                // 0.
                status.nextDelays = new ArrayList<>();
                JSONArray delays = body.optJSONArray("nextDelays");
                for (int i = 0; delays != null && i < delays.length(); i++) {
                    status.nextDelays.add(delays.optLong(i));
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(status);
                    }
                });
            }

            @Override
            public void onFail() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFailed();
                    }
                });
            }
        });
    }

    public void claim(ChapterData.AdContent status, final ClaimCallback callback) {
        get(URL_CLAIM + "?taskId=" + encode(status == null ? null : status.taskId), new BodyHandler() {
            @Override
            public void onBody(JSONObject body) {
                // Missing fields read as 0, so an answer like {"code":0,"body":{}} reports success
                // with 0 coins and 0 bonus.
                final int coin = body.optInt("coin");
                final int adBonus = body.optInt("adBonus");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(coin, adBonus);
                    }
                });
            }

            @Override
            public void onFail() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onClaimFailed();
                    }
                });
            }
        });
    }

    /**
     * The answer goes to onBody only for code 0 with a body object. A missing code reads as -1, so
     * it fails. Malformed JSON, or data that is not a String, lands in the catch and fails too.
     * Event types other than error and string are ignored.
     */
    private static void get(String url, final BodyHandler handler) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    handler.onFail();
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) == 0 && body != null) {
                            handler.onBody(body);
                        } else {
                            handler.onFail();
                        }
                    } catch (Exception e) {
                        handler.onFail();
                    }
                }
            }
        });
        channel.request(URL.appendURLParam(url));
    }

    /**
     * Form encoding, so "a b" becomes "a+b". Both null and an encoding failure give an empty
     * string rather than an exception.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
