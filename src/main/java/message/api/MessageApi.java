/*
 * Wraps ApiRequest for message actions that need only a success or failure answer. sendWithParams
 * posts parameters and hands back the parsed status. sendRaw issues a GET and hands back the raw
 * body once its status has been checked. Either callback may be null, in which case the request is
 * still sent.
 */
package message.api;

import java.util.Map;

public class MessageApi {


    /**
     * A non-zero server code or malformed JSON makes parseResult throw, and that becomes
     * onActionFailed with the exception itself.
     */
    public void sendWithParams(String path, Map<String, String> params, final ActionCallback<Object> callback) {
        ApiRequest request = new ApiRequest(path, params);
        request.post(new ResponseCallback<String>() {
            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onActionFailed(e);
                }
            }

            @Override
            public void onComplete(String response) {
                if (callback != null) {
                    try {
                        ApiResult<Object> result = MessageParser.parseResult(response);
                        callback.onActionSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e);
                    }
                }
            }
        });
    }


    /**
     * Sends only the common parameters, via GET. Failures are reported as e.toString() text rather
     * than as an exception object.
     */
    public void sendRaw(String path, final ActionCallback<String> callback) {
        ApiRequest request = new ApiRequest(path, null);
        request.get(new ResponseCallback<String>() {
            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onActionFailed(e.toString());
                }
            }

            @Override
            public void onComplete(String response) {
                if (callback != null) {
                    try {
                        // The parsed result is discarded; the call only rejects a non-zero code
                        // before the raw response is passed on.
                        MessageParser.parseResult(response);
                        callback.onActionSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e.toString());
                    }
                }
            }
        });
    }


}
