package reward;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Reports a watched reward video to the app's backend, which turns it into gold coins.
 */
public class DelayHandler {

    public static final String URL_VIDEO_REPORT = URL.URL_BASE_PHP + "/api/video/report";

    /** Result of a report: the backend's answer, or an error code (-1 for no answer) and text. */
    public interface RewardListener {
        void onSuccess(VideoReportResponseBean response);

        void onFail(int errorCode, String errorMsg);
    }

    public interface ResultListener extends RewardListener {
    }

    private HttpChannel channel;

    /**
     * Reports the video settingId watched at position; rewardAgain marks a second reward for the
     * same video. A new report cancels one still running.
     */
    public void reportReward(String settingId, String position, boolean rewardAgain, final RewardListener listener) {
        if (channel != null) {
            channel.cancel();
        }
        channel = new HttpChannel((HttpEvent event, int type, Object data) -> {
            if (listener == null) {
                return;
            }
            if (type == HttpEvent.EVENT_ERROR) {
                listener.onFail(-1, null);
            } else if (type == HttpEvent.EVENT_STRING) {
                onResult(data instanceof String ? (String) data : null, listener);
            }
        });
        String url = URL_VIDEO_REPORT + "?settingId=" + encode(settingId) + "&position=" + encode(position)
                + "&rewardAgain=" + (rewardAgain ? 1 : 0);
        channel.getUrlString(URL.appendURLParam(url));
    }

    private static void onResult(String text, RewardListener listener) {
        try {
            JSONObject json = new JSONObject(text);
            int code = json.optInt("code", -1);
            if (code == 0) {
                VideoReportResponseBean bean = new VideoReportResponseBean();
                JSONObject body = json.optJSONObject("body");
                bean.goldNum = body == null ? 0 : body.optInt("goldNum");
                listener.onSuccess(bean);
            } else {
                listener.onFail(code, json.optString("msg", null));
            }
        } catch (Exception e) {
            listener.onFail(-1, null);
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
