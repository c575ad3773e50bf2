/*
 * Sends the ad SDK's HTTP calls as form requests that return text. request resolves the API name
 * through getUrl, turns the parameters into a URL-encoded form with toForm, and then either
 * appends that form to the URL for a GET or makes it the body of a TextRequest for a POST.
 * VolleyRequests.send runs the request. TextRequest passes each stage to the caller's
 * StringCallback and chooses its method and headers by whether it holds a body.
 */
package net;

import android.content.Context;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;
import com.torbedor.iReader.app.URL;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

/**
 * The ad SDK's API calls. An API is named by a key or given as a full URL; keys resolve under
 * the app's backend (URL.URL_BASE + "/api/ap/" + key). Parameters go as a form: in the query of
 * a GET, in the body of a POST.
 */
public class HttpApi {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Full http or https URLs pass through unchanged. Anything else is a key under the backend, so
     * "user/info" becomes URL.URL_BASE + "/api/ap/user/info". A null or empty key gives "", and
     * the context is not read.
     */
    public static String getUrl(Context context, String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            return "";
        }
        if (apiKey.startsWith("http://") || apiKey.startsWith("https://")) {
            return apiKey;
        }
        return URL.URL_BASE + "/api/ap/" + apiKey;
    }

    public static void request(Context context, String api, boolean isPost, Map<String, Object> params,
                               StringCallback<String> callback) {
        String url = getUrl(context, api);
        String form = toForm(params);
        // A GET carries the form in its query. If the URL already has a '?', the form is joined
        // with '&' instead, so "a?x=1" plus "k=v" gives "a?x=1&k=v".
        if (!isPost && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        // For a POST the body is never null, even with no parameters (then it is an empty array),
        // so TextRequest still sends POST with the form content type.
        VolleyRequests.send(new TextRequest(url, isPost ? form.getBytes(UTF8) : null, callback));
    }

    /**
     * Keys and values are URL-encoded as UTF-8 in the map's iteration order, and null values
     * become empty. For example, {a=1, b="x y"} gives "a=1&b=x+y". Null params give "".
     */
    private static String toForm(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /** A GET or (with a body) form POST whose reply is read as UTF-8 text. */
    private static class TextRequest extends APRequest<String> {

        private final byte[] mBody;

        TextRequest(String url, byte[] body, final StringCallback<String> callback) {
            // A null callback passes null to the SDK request; otherwise every stage (before,
            // success, error, after, cancel) is forwarded one to one.
            super(url, callback == null ? null : new APRequest.Callback<String>() {
                @Override
                public void before() {
                    callback.before();
                }

                @Override
                public void success(String result) {
                    callback.success(result);
                }

                @Override
                public void error(String msg) {
                    callback.error(msg);
                }

                @Override
                public void after() {
                    callback.after();
                }

                @Override
                public void cancel() {
                    callback.cancel();
                }
            });
            mBody = body;
        }

        @Override
        public String getMethod() {
            return mBody != null ? "POST" : "GET";
        }

        @Override
        public Map<String, String> getHeaders() {
            return mBody != null ? Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded")
                    : Collections.<String, String>emptyMap();
        }

        @Override
        public byte[] getBody() {
            return mBody;
        }

        @Override
        protected String parse(byte[] body) {
            return new String(body, UTF8);
        }
    }
}
