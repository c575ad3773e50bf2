package abtest;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * Switches of the reward-video positions, as the ad module decides them: whether a position
 * offers a video, its texts, picture, interval and count, and showing the video. Every lookup
 * takes the ad module's proxy (null: no module, so no video).
 */
public class AbTestHelper {

    private static final String PARAM_VIDEO = "param_video";
    private static final String PARAM_IS_SHOW_VIDEO = "param_is_show_video";
    private static final String PARAM_GET_TEXT = "param_get_text";
    private static final String PARAM_GET_PIC = "param_get_pic";
    private static final String PARAM_GET_INTERVAL = "param_get_interval";
    private static final String PARAM_TOTAL_REMAIN_COUNT = "param_total_remain_count";
    private static final String PARAM_FEE_UNIT = "param_fee_unit";
    private static final String PARAM_TACTIC_POS = "param_video_tactic_pos";
    private static final String PARAM_BOOKID = "param_video_bookid";
    private static final String REWARD_VIDEO_POSITION = "reward_video_position";

    /** The ad module's proxy, or null. getConfig and getSource are the same. */
    public static AdProxy getInstance() {
        return ProxyFactory.createProxy(AdProxy.class);
    }

    public static AdProxy getConfig() {
        return getInstance();
    }

    public static AdProxy getSource() {
        return getInstance();
    }

    /** Asks the ad module to get the video of position ready. */
    public static void fetch(String position) {
        AdProxy proxy = getInstance();
        if (proxy != null && !TextUtils.isEmpty(position)) {
            proxy.transact(request("preload_video", position, null, 0), null);
        }
    }

    public static boolean isEnabled(AdProxy proxy, String position, int feeUnit) {
        Bundle data = videoData(proxy, position, null, feeUnit, PARAM_IS_SHOW_VIDEO);
        return data != null && data.getBoolean(PARAM_IS_SHOW_VIDEO, false);
    }

    public static boolean isOpen(AdProxy proxy, String position, int feeUnit) {
        return isEnabled(proxy, position, feeUnit);
    }

    public static boolean isVideoEnabled(AdProxy proxy, String position, int feeUnit) {
        return isEnabled(proxy, position, feeUnit);
    }

    /** Video offered at position for this tactic position (may be empty) and fee unit. */
    public static boolean isVideoAvailable(String position, String tacticPos, int feeUnit) {
        Bundle data = videoData(getInstance(), position, tacticPos, feeUnit, PARAM_IS_SHOW_VIDEO);
        return data != null && data.getBoolean(PARAM_IS_SHOW_VIDEO, false);
    }

    public static boolean isPositionVideoAvailable(String position, int feeUnit) {
        return isVideoAvailable(position, null, feeUnit);
    }

    /** The texts of the position ("param_get_text", "param_get_slaveMsg"), or null. */
    public static Bundle getBundle(AdProxy proxy, String position, int feeUnit) {
        Bundle data = videoData(proxy, position, null, feeUnit, PARAM_GET_TEXT);
        return data == null || data.isEmpty() ? null : data;
    }

    public static String getBannerPicUrl(AdProxy proxy, String position, int feeUnit) {
        Bundle data = videoData(proxy, position, null, feeUnit, PARAM_GET_PIC);
        return data == null ? null : data.getString(PARAM_GET_PIC);
    }

    /** Minutes to wait between two videos of the position (0: none). */
    public static int getIntervalMinutes(AdProxy proxy, String position, int feeUnit) {
        Bundle data = videoData(proxy, position, null, feeUnit, PARAM_GET_INTERVAL);
        return data == null ? 0 : data.getInt(PARAM_GET_INTERVAL, 0);
    }

    /** Videos left today for the position. */
    public static int getVideoCount(String position, String tacticPos) {
        AdProxy proxy = getInstance();
        if (proxy == null) {
            return 0;
        }
        Bundle out = proxy.transact(request("get_video_total_remain_count", position, tacticPos, 0), null);
        return out == null ? 0 : out.getInt(PARAM_TOTAL_REMAIN_COUNT, 0);
    }

    /** Shows the position's video for a book; callback gets the module's replies. */
    public static void showRewardVideo(AdProxy proxy, String position, String bookId, Callback callback) {
        if (proxy == null) {
            return;
        }
        Bundle request = request("show_video", position, null, 0);
        request.putString(PARAM_BOOKID, bookId);
        proxy.transact(request, callback);
    }

    public static void showRewardVideo(AdProxy proxy, String position, int feeUnit, Callback callback) {
        if (proxy == null) {
            return;
        }
        proxy.transact(request("show_video", position, null, feeUnit), callback);
    }

    private static Bundle videoData(AdProxy proxy, String position, String tacticPos, int feeUnit, String key) {
        if (proxy == null || TextUtils.isEmpty(position)) {
            return null;
        }
        Bundle request = request("get_video_data", position, tacticPos, feeUnit);
        request.putString(PARAM_VIDEO, key);
        return proxy.transact(request, null);
    }

    private static Bundle request(String command, String position, String tacticPos, int feeUnit) {
        Bundle request = new Bundle();
        request.putString(Proxy.COMMAND, command);
        request.putString(REWARD_VIDEO_POSITION, position);
        if (!TextUtils.isEmpty(tacticPos)) {
            request.putString(PARAM_TACTIC_POS, tacticPos);
        }
        request.putInt(PARAM_FEE_UNIT, feeUnit);
        return request;
    }
}
