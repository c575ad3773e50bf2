/*
 * Fetches a user's notes for one book from the cloud. start posts bookId, usr and token as a form
 * and installs a listener. A string reply goes to parse, which checks the code and collects the
 * body entries for onFinish. A failed request, a thrown exception or a nonzero code goes to error,
 * which calls onError. Everything reaches the listener only if one was set.
 */
package note;

import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.RestoreListener;

/**
 * Fetches a book's notes kept in the cloud for a user. The reply is {code, msg, body}: body is
 * an array of entries (or one entry); each entry (a JSONObject) goes into the result list.
 * A failed request gives error -1, a reply code other than 0 that code.
 */
public class NoteRestoreTask {

    public static final int ERROR_NET = -1;

    private final String mBookId;
    private final String mUrl;
    private final String mUserName;
    private final String mToken;
    private RestoreListener mListener;
    private HttpChannel mChannel;

    public NoteRestoreTask(String bookId, String url, String userName, String token) {
        mBookId = bookId;
        mUrl = url;
        mUserName = userName;
        mToken = token;
    }

    public void setListener(RestoreListener listener) {
        mListener = listener;
    }

    public void start() {
        Map<String, String> params = new HashMap<>();
        // Null fields are sent as empty strings, so every request carries all three keys.
        params.put("bookId", mBookId == null ? "" : mBookId);
        params.put("usr", mUserName == null ? "" : mUserName);
        params.put("token", mToken == null ? "" : mToken);
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Event codes other than error and string are ignored.
                if (what == HttpEvent.EVENT_ERROR) {
                    error(ERROR_NET);
                } else if (what == HttpEvent.EVENT_STRING) {
                    parse((String) data);
                }
            }
        });
        try {
            // Util.getUrledParamStr builds the form. If building or posting throws, start itself
            // reports ERROR_NET to the listener right away.
            mChannel.requestPost(mUrl, Util.getUrledParamStr(params).getBytes("UTF-8"));
        } catch (Exception e) {
            error(ERROR_NET);
        }
    }

    public void cancel() {
        // Before start there is no channel, so cancel does nothing.
        if (mChannel != null) {
            mChannel.cancel();
        }
    }

    private void parse(String response) {
        ArrayList<Object> result = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // A reply without code counts as ERROR_NET, the same as a failed request. For example,
            // {"code":3} gives onError(3).
            int code = json.optInt("code", ERROR_NET);
            if (code != 0) {
                error(code);
                return;
            }
            // When body is an array, each element is added as it is, so two entries give a list of
            // two. A single object gives a list of one. A missing body gives an empty list, which
            // still reaches onFinish.
            JSONArray array = json.optJSONArray("body");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.get(i));
                }
            } else if (json.optJSONObject("body") != null) {
                result.add(json.optJSONObject("body"));
            }
        } catch (Exception e) {
            // Malformed JSON is reported as ERROR_NET, and onFinish is then skipped.
            error(ERROR_NET);
            return;
        }
        // Without a listener, the result is dropped.
        if (mListener != null) {
            mListener.onFinish(result);
        }
    }

    private void error(int code) {
        if (mListener != null) {
            mListener.onError(code);
        }
    }
}
