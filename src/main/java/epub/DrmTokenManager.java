/*
 * Gets and caches the licence token for a chapter. request first checks the cache in SPHelper and
 * only goes to the server on a miss or a forced refresh. The JSON reply is parsed into a
 * DrmResultInfo, and on code 0 the token is stored. Every outcome reaches the caller through
 * deliver on the main thread.
 */
package epub;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import drm.DrmRequest;
import drm.DrmRequestCallback;

/**
 * Asks the app's server for the licence (DRM token) of a chapter and keeps it. The server answers
 * {"code":0,"body":{"token":...}} or an error code and message (status in body.status).
 */
public class DrmTokenManager {
    public static final String URL_TOKEN = URL.URL_BASE + "/api/drm/token";
    /**
     * Cache key prefix: hasToken reads KEY + bookId + "_" + chapterId.
     */
    private static final String KEY = "drm_chapter_token_";

    private static final DrmTokenManager INSTANCE = new DrmTokenManager();
    /**
     * Bound to the main looper, so the callbacks posted through deliver run on the UI thread even
     * though the HTTP answer arrives elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static DrmTokenManager getInstance() {
        return INSTANCE;
    }

    public boolean hasToken(int bookId, int chapterId) {
        // A stored empty string counts as no token, so an empty token from the server is later
        // treated as a failure.
        return SPHelper.getInstance().getString(KEY + bookId + "_" + chapterId, "").length() > 0;
    }

    public void request(final DrmRequest request, final DrmRequestCallback callback) {
        // With a cached token and no forced refresh, success is reported at once, with a null
        // result and no network call.
        if (!request.forceRefresh && hasToken(request.bookId, request.chapterId)) {
            deliver(callback, request, true, null);
            return;
        }
        String url = URL.appendURLParam(URL_TOKEN + "?bid=" + request.bookId + "&cid=" + request.chapterId);
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    // A transport error is reported as a failure with code -1, and the error data,
                    // if there is any, becomes the message text.
                    deliver(callback, request, false, new DrmResultInfo(request.bookId, request.chapterId, -1,
                            data == null ? null : data.toString()));
                } else if (type == HttpEvent.EVENT_STRING) {
                    // The code starts at -1, so a reply that cannot be parsed or that has no
                    // "code" field ends as a failure.
                    DrmResultInfo info = new DrmResultInfo(request.bookId, request.chapterId, -1, null);
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        info.code = json.optInt("code", -1);
                        info.msg = json.optString("msg");
                        JSONObject body = json.optJSONObject("body");
                        if (body != null) {
                            info.mStatus = body.optInt("status");
                            info.msgType = body.optInt("msgType");
                            if (info.code == 0) {
                                // The token is stored only for code 0; error replies keep only
                                // their status and msgType for the caller.
                                SPHelper.getInstance().setString(KEY + request.getKey(), body.optString("token"));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error forces a failure, even if "code" had already been read
                        // as 0.
                        info.code = -1;
                    }
                    // Success needs code 0 and also a non-empty token that hasToken can find
                    // afterwards. Failures carry the info so the caller can show the message.
                    boolean ok = info.code == 0 && hasToken(request.bookId, request.chapterId);
                    deliver(callback, request, ok, ok ? null : info);
                }
            }
        });
        channel.request(url);
    }

    private void deliver(final DrmRequestCallback callback, final DrmRequest request, final boolean success, final Object result) {
        if (callback == null) {
            // A null callback is allowed; the token is still cached, but nobody is told.
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(request, success, result);
            }
        });
    }
}
