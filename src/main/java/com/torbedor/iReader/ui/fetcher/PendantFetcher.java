/*
 * A singleton that runs one request at a time: running is set before the request and cleared only
 * on the main thread when the result is delivered, so fetch calls in between return at once. The
 * listener is stored, not queued: each setListener replaces the one before, and a result goes to
 * whichever listener is set when the posted runnable runs. After setEnabled(false), fetch does
 * nothing and no callback arrives.
 */
package com.torbedor.iReader.ui.fetcher;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

/**
 * Fetches the book library's pendant: GET {URL_BASE}/api/bookstore/pendant ->
 * {"code":0,"body":{"resId","resName","blockId","blockName","image","url","type","transform"}}
 * (no body: no pendant). Setting a listener starts a fetch; the listener gets the item, or null
 * when there is none or it was closed today, on the main thread.
 */
public class PendantFetcher {

    public interface PendantListener {
        void onPendant(FloatItem item);
    }

    private static final PendantFetcher INSTANCE = new PendantFetcher();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PendantListener listener;
    private boolean enabled = true;
    /**
     * Volatile so that a read on any thread sees the value written by the runnable on the main
     * thread.
     */
    private volatile boolean running;

    public static PendantFetcher getInstance() {
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(PendantListener listener) {
        this.listener = listener;
        // If a fetch is already running, none starts here; the new listener still gets that
        // fetch's result.
        fetch();
    }

    public void fetch() {
        if (!enabled || running) {
            return;
        }
        running = true;
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // A network error is delivered as no pendant.
                if (type == HttpEvent.EVENT_ERROR) {
                    deliver(null);
                } else if (type == HttpEvent.EVENT_STRING) {
                    FloatItem item = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // A nonzero code, a missing body or a body without "image" leaves item
                        // null.
                        if (json.optInt("code", -1) == 0) {
                            item = FloatItem.parse(json.optJSONObject("body"));
                        }
                    } catch (Exception ignored) {
                    }
                    // A pendant closed today is delivered as null, the same as no pendant.
                    if (item != null && isClosedToday(item)) {
                        item = null;
                    }
                    deliver(item);
                }
            }
        });
        http.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/bookstore/pendant"));
    }

    /**
     * Matches only the single event stored under the key: today's date in the default locale's
     * format, then "_", then blockId_resId. A close recorded on another day, or for another
     * pendant, does not match, so only the last recorded close can hide a pendant.
     */
    private static boolean isClosedToday(FloatItem item) {
        String closed = SPHelperTemp.getInstance().getString("sp_bookstore_float_today_show_event", "");
        return closed.equals(DateFormat.getDateInstance().format(new Date()) + "_" + item.getTodayEventValue());
    }

    private void deliver(final FloatItem item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // running is cleared before the listener runs, so a fetch called from inside the
                // callback can start.
                running = false;
                if (listener != null) {
                    listener.onPendant(item);
                }
            }
        });
    }
}
