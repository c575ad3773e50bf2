/*
 * Loads message groups and the paged messages within one group, each through an ApiRequest GET.
 * The raw responses are parsed by MessageParser into ApiResult<MsgBody> and passed to the caller's
 * callback. A transport error always reaches the caller as a fresh NetworkErrorException, while a
 * parse or status error is passed on unchanged.
 */
package message.api;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.message.data.MsgBody;

import java.util.HashMap;
import java.util.Map;

public class MessageRepository {


    /**
     * The callback must not be null, since both paths call it directly.
     */
    public void fetchGroups(String moduleType, final ResponseCallback<ApiResult<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        ApiRequest request = new ApiRequest(ApiRequest.PATH_GROUPS, params);
        request.get(new ResponseCallback<String>() {
            @Override
            public void onError(Exception e) {
                callback.onError(new NetworkErrorException());
            }

            @Override
            public void onComplete(String response) {
                try {
                    ApiResult<MsgBody> result = MessageParser.parseGroups(response);
                    callback.onComplete(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Requests one page of PAGE_SIZE items that follow lastId, the cursor taken from the previous
     * MsgBody.
     */
    public void fetchGroupMessages(String moduleType, String groupType, String lastId, final ResponseCallback<ApiResult<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        params.put("groupType", groupType);
        params.put("lastId", lastId);
        params.put("size", ApiRequest.PAGE_SIZE);
        ApiRequest request = new ApiRequest(ApiRequest.PATH_LIST_BY_GROUP, params);
        request.get(new ResponseCallback<String>() {
            @Override
            public void onError(Exception e) {
                callback.onError(new NetworkErrorException());
            }

            @Override
            public void onComplete(String response) {
                try {
                    ApiResult<MsgBody> result = MessageParser.parseMessageList(response);
                    callback.onComplete(result);
                } catch (Exception e) {
                    // Unlike fetchGroups, a parse failure here is not printed before being passed
                    // on.
                    callback.onError(e);
                }
            }
        });
    }


}
