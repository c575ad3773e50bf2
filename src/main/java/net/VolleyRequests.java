package net;

import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;
import com.ap.android.trunk.sdk.core.utils.http.request.SimpleGetRequest;

/** Sends the ad SDK's requests; each runs on the SDK's pool and reports on the main thread. */
public class VolleyRequests {

    public static void send(APRequest r) {
        if (r != null) {
            r.execute();
        }
    }

    /** A GET whose body comes back as text. */
    public static void getUrl(String url, StringCallback<String> callback) {
        send(new SimpleGetRequest(url, callback));
    }
}
