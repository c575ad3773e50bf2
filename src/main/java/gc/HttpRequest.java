package gc;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One form POST to the app's backend. The params go url-encoded in the body; the callback gets
 * event 5 with the response text or event 0 on failure.
 */
public class HttpRequest {

    private final HttpCallback mCallback;
    private HttpChannel mChannel;

    public HttpRequest(HttpCallback callback) {
        mCallback = callback;
    }

    public void send(String url, Map<String, String> params) {
        mChannel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (mCallback == null) {
                    return;
                }
                if (type == HttpCallback.EVENT_STRING || type == HttpCallback.EVENT_ERROR) {
                    mCallback.onHttpEvent(type, data);
                }
            }
        });
        String body = params == null ? "" : Util.getUrledParamStr(params);
        mChannel.post(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
