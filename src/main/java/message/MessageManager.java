package message;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONObject;

import message.api.ActionCallback;
import message.api.ApiRequest;
import message.api.MessageApi;

/**
 * The count of unread messages behind the "me" red point: the total, and per module
 * (e.g. "community") as the backend's hasNew reply gives them. Counts are kept in SPHelper.
 */
public class MessageManager {

    private static final String KEY_MSG_NUM = "msg_new_num";
    private static final String KEY_MODULE_PREFIX = "msg_new_num_";

    private static volatile MessageManager sInstance;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isShowRedPoint() {
        return SPHelper.getInstance().getInt(KEY_MSG_NUM, 0) > 0;
    }

    public void saveMsgNum(int num) {
        SPHelper.getInstance().setInt(KEY_MSG_NUM, Math.max(num, 0));
    }

    public int getNewMsgCount(String module) {
        return SPHelper.getInstance().getInt(KEY_MODULE_PREFIX + module, 0);
    }

    /**
     * Asks the backend for the unread counts. The body is either a number (the total) or an
     * object of module -> count, whose sum is the total.
     */
    public void requestNewMsgNum() {
        new MessageApi().sendRaw(ApiRequest.PATH_HAS_NEW, new ActionCallback<String>() {
            @Override
            public void onActionSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject body = json.optJSONObject("body");
                    if (body == null) {
                        saveMsgNum(json.optInt("body", 0));
                        return;
                    }
                    int total = 0;
                    java.util.Iterator<String> keys = body.keys();
                    while (keys.hasNext()) {
                        String module = keys.next();
                        int count = body.optInt(module, 0);
                        SPHelper.getInstance().setInt(KEY_MODULE_PREFIX + module, count);
                        total += count;
                    }
                    saveMsgNum(total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActionFailed(Object error) {
            }
        });
    }
}
