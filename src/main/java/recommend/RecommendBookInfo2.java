/*
 * Fetches the shelf album once and caches it in static volatile fields shared across threads:
 * getCurrent starts load while no request is marked, and load's listener fills sCurrent. A network
 * error or unparsable reply clears sRequested, so the next getCurrent retries; a reply with a
 * non-zero code or an empty body keeps the flag set, so no retry happens.
 */
package recommend;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * The user's own book list shown first on the shelf ("专属书单").
 * GET {URL_BASE}/api/shelf/album -> {"code":0,"body":{"id","name","desc","topCoverUrl","bottomCoverUrl"}};
 * loaded once per process, null until it has arrived (or when the server has none).
 */
public class RecommendBookInfo2 {

    public static final String URL_SHELF_ALBUM = URL.URL_BASE + "/api/shelf/album";

    public String id;
    public String name;
    public String desc;
    public String topCoverUrl;
    public String bottomCoverUrl;

    /**
     * Set only when a reply parses with code 0 and a non-empty body; nothing here resets it to
     * null.
     */
    private static volatile RecommendBookInfo2 sCurrent;
    /**
     * Set at the start of load and cleared only on failure, so getCurrent starts no further load
     * while one is pending or after one has answered.
     */
    private static volatile boolean sRequested;

    /** The loaded list, starting the load on first call. */
    public static RecommendBookInfo2 getCurrent() {
        if (!sRequested) {
            load();
        }
        return sCurrent;
    }

    public static synchronized void load() {
        sRequested = true;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    sRequested = false;
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        // optInt falls back to -1, so a reply without a code is rejected like an
                        // error code; body.length() > 0 rejects an empty object.
                        if (json.optInt("code", -1) == 0 && body != null && body.length() > 0) {
                            RecommendBookInfo2 info = new RecommendBookInfo2();
                            info.id = body.optString("id");
                            info.name = body.optString("name");
                            info.desc = body.optString("desc");
                            info.topCoverUrl = body.optString("topCoverUrl");
                            info.bottomCoverUrl = body.optString("bottomCoverUrl");
                            sCurrent = info;
                        }
                    } catch (Exception e) {
                        sRequested = false;
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_SHELF_ALBUM));
    }
}
