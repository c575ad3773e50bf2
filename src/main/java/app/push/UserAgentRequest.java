/*
 * GET request whose only header is the user agent that CoreUtils reports for the APCore context;
 * the URL and callback are passed to SimpleGetRequest.
 */
package app.push;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.http.request.SimpleGetRequest;

import java.util.HashMap;
import java.util.Map;

import http.TaskCallback;

public final class UserAgentRequest extends SimpleGetRequest {

    public UserAgentRequest(String url, TaskCallback<String> callback) {
        super(url, callback);
    }

    @Override
    public Map<String, String> getHeaders() throws Exception {
        // Builds a new map on every call, holding only User-Agent.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", CoreUtils.getUserAgent(APCore.getContext()));
        return headers;
    }
}
