package reward;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Claims the reward of a watched reward video (for example the doubled chapter-end red envelope)
 * from the app's backend, through the same video report as DelayHandler with the coins, the
 * reward and the book added.
 */
public class RewardRequester {

    public interface RewardCallback {
        void onSuccess(VideoReportResponseBean bean);

        void onFail(int code, String msg);
    }

    private HttpChannel channel;

    /**
     * Starts the request and returns its channel, so the caller can cancel it. A request still
     * running is cancelled first.
     */
    public HttpChannel requestReward(String varyId, String position, String coinCount, String rewardId,
                                     String bookId, boolean rewardAgain, final RewardCallback callback) {
        if (channel != null) {
            channel.cancel();
        }
        channel = new HttpChannel((HttpEvent event, int type, Object data) -> {
            if (callback == null) {
                return;
            }
            if (type == HttpEvent.EVENT_ERROR) {
                callback.onFail(-1, null);
            } else if (type == HttpEvent.EVENT_STRING) {
                onResult(data instanceof String ? (String) data : null, callback);
            }
        });
        String url = DelayHandler.URL_VIDEO_REPORT + "?settingId=" + encode(varyId) + "&position=" + encode(position)
                + "&coin=" + encode(coinCount) + "&rewardId=" + encode(rewardId) + "&bookId=" + encode(bookId)
                + "&rewardAgain=" + (rewardAgain ? 1 : 0);
        channel.getUrlString(URL.appendURLParam(url));
        return channel;
    }

    private static void onResult(String text, RewardCallback callback) {
        try {
            JSONObject json = new JSONObject(text);
            int code = json.optInt("code", -1);
            if (code == 0) {
                VideoReportResponseBean bean = new VideoReportResponseBean();
                JSONObject body = json.optJSONObject("body");
                bean.goldNum = body == null ? 0 : body.optInt("goldNum");
                callback.onSuccess(bean);
            } else {
                callback.onFail(code, json.optString("msg", null));
            }
        } catch (Exception e) {
            callback.onFail(-1, null);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
