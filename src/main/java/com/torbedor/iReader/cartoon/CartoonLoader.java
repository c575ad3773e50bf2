/*
 * Loads a cartoon's chapter list and reports progress to one CartoonDownloadListener. Parsed lists
 * are kept in a static map keyed by cartoon id and shared by every loader, so a later loader with
 * useCache and without force can finish from memory. start reports STATE_START first, then either
 * finishes at once from the map or registers with CartoonDownloadManager and sends the request.
 * cancel drops the listener and stops the channel.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Loads the chapter list of a cartoon:
 * GET /api/cartoon/chapters?cid= -> {"code":0,"body":{"name","chapters":[{"id","name","feeType"}]}}.
 * The listener hears STATE_START, then STATE_FINISH with the list or STATE_FAIL (on the network
 * thread).
 */
public class CartoonLoader {

    public static final String URL_CHAPTERS = URL.URL_BASE + "/api/cartoon/chapters";

    /** useCache: a list loaded before may answer at once; force: ask the server even so. */
    public static class LoadParams {
        public final boolean useCache;
        public final boolean force;
        public final String cartoonId;

        public LoadParams(boolean useCache, boolean force, String cartoonId) {
            this.useCache = useCache;
            this.force = force;
            this.cartoonId = cartoonId;
        }
    }

    /**
     * The map is written from the network thread and read by start on the caller's thread, so each
     * access locks on it.
     */
    private static final java.util.Map<String, ParserPaints> CACHE = new java.util.HashMap<>();

    private final LoadParams params;
    private CartoonDownloadListener listener;
    private HttpChannel channel;

    public CartoonLoader(LoadParams params) {
        this.params = params;
    }

    public void setListener(CartoonDownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String id = params.cartoonId;
        // STATE_START is always reported first and synchronously, even when the cached list then
        // answers at once.
        notifyState(CartoonDownloadListener.STATE_START, null);
        ParserPaints cached;
        synchronized (CACHE) {
            cached = CACHE.get(id);
        }
        // A cache hit reports STATE_FINISH on the caller's thread, and the loader is neither
        // registered with the manager nor sends a request.
        if (params.useCache && !params.force && cached != null) {
            notifyState(CartoonDownloadListener.STATE_FINISH, cached);
            return;
        }
        CartoonDownloadManager.getInstance().addLoader(id, this);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Event types other than an error or a string response are ignored, so no state
                // follows for them.
                if (type == HttpEvent.EVENT_ERROR) {
                    notifyState(CartoonDownloadListener.STATE_FAIL, null);
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        // A missing code counts as -1, so it fails just like a nonzero code or a
                        // missing body.
                        if (json.optInt("code", -1) != 0 || body == null) {
                            notifyState(CartoonDownloadListener.STATE_FAIL, null);
                            return;
                        }
                        ParserPaints paints = ParserPaints.parse(id, body);
                        synchronized (CACHE) {
                            // The list is stored before the listener hears of it, so a loader
                            // started from within the listener already finds it.
                            CACHE.put(id, paints);
                        }
                        notifyState(CartoonDownloadListener.STATE_FINISH, paints);
                    } catch (Exception e) {
                        notifyState(CartoonDownloadListener.STATE_FAIL, null);
                    }
                }
            }
        });
        String cid;
        try {
            // A null id is sent as an empty cid, and an encoding failure also falls back to an
            // empty cid.
            cid = URLEncoder.encode(id == null ? "" : id, "UTF-8");
        } catch (Exception e) {
            cid = "";
        }
        channel.request(URL.appendURLParam(URL_CHAPTERS + "?cid=" + cid));
    }

    public void cancel() {
        // The listener is dropped first, so even a response already in flight reports to no one
        // after cancel.
        listener = null;
        if (channel != null) {
            channel.cancel();
        }
    }

    private void notifyState(int state, ParserPaints paints) {
        // The listener is read once into a local variable, so a cancel on another thread between
        // the check and the call cannot cause a null call.
        CartoonDownloadListener l = listener;
        if (l != null) {
            l.onStateChanged(state, paints, params.cartoonId);
        }
    }
}
