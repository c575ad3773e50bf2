package order;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Orders a chapter (or the whole book) unlocked by a reward, on the book store server.
 * The server answers JSON with "code" 0 on success.
 */
public class RewardOrder {

    public interface Callback {
        void onLoadSuccess(Object result);

        void onLoadFail();
    }

    /**
     * The order url with its parameters.
     *
     * @param url          the order address given by the fee page
     * @param feeUnit      0 chapter, 10 whole book
     * @param rewardType   kind of reward (20 = one chapter)
     * @param autoBuy      whether the following chapters are bought as they come
     */
    public static String buildParams(String url, String bookId, int chapterIndex, int feeUnit, int rewardType,
                                     boolean autoBuy) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("bookId", bookId == null ? "" : bookId)
                .appendQueryParameter("chapterId", String.valueOf(chapterIndex))
                .appendQueryParameter("feeUnit", String.valueOf(feeUnit))
                .appendQueryParameter("rewardType", String.valueOf(rewardType))
                .appendQueryParameter("autoBuy", autoBuy ? "1" : "0")
                .build();
        return URL.appendURLParam(uri.toString());
    }

    /** Sends the order; the callback is called on the channel's worker thread. */
    public void request(String orderUrl, final Callback callback) {
        if (TextUtils.isEmpty(orderUrl)) {
            if (callback != null) {
                callback.onLoadFail();
            }
            return;
        }
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (callback == null) {
                    return;
                }
                if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        if (json.optInt("code", -1) == 0) {
                            callback.onLoadSuccess(json.opt("body"));
                            return;
                        }
                    } catch (Exception e) {
                        // not JSON: a failed order
                    }
                    callback.onLoadFail();
                } else if (type == HttpEvent.EVENT_ERROR) {
                    callback.onLoadFail();
                }
            }
        });
        channel.getUrlString(orderUrl);
    }
}
