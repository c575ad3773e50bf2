/*
 * Wraps com.torbedor.net.HttpChannel so callers get a simpler listener and a POST that takes a
 * map. Each event's code and data go to the given net.HttpEventListener, and the event object
 * itself is dropped. With a null listener, events are ignored.
 */
package net;

import com.torbedor.net.HttpEvent;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form POST through com.torbedor.net.HttpChannel whose listener takes only the event code and
 * data.
 */
public class HttpChannel {

    private final com.torbedor.net.HttpChannel mChannel = new com.torbedor.net.HttpChannel();

    public HttpChannel(final HttpEventListener listener) {
        mChannel.setOnHttpEventListener(new com.torbedor.net.HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (listener != null) {
                    listener.onHttpEvent(type, data);
                }
            }
        });
    }

    public void post(String url, Map<String, String> params) {
        // UrlQuery gets no lead key, so the parameters go sorted by name, sent as UTF-8 bytes.
        mChannel.post(url, UrlQuery.buildQuery(params, null).getBytes(StandardCharsets.UTF_8));
    }

    public void cancel() {
        mChannel.cancel();
    }
}
