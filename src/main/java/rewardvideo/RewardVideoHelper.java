package rewardvideo;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;

import abtest.AbTestHelper;

/** Reward videos of a position, through the ad module's proxy (null: no video). */
public class RewardVideoHelper {

    public static AdProxy getAdProxy() {
        return AbTestHelper.getInstance();
    }

    public static boolean isVideoAvailable(AdProxy proxy, String position, int feeUnit) {
        return AbTestHelper.isEnabled(proxy, position, feeUnit);
    }

    /** The position's texts ("param_get_text"), or null. */
    public static Bundle getVideoParams(AdProxy proxy, String position, int feeUnit) {
        return AbTestHelper.getBundle(proxy, position, feeUnit);
    }

    /** Shows the video of position; eventPosition names the entrance in the ad module's events. */
    public static void showVideo(AdProxy proxy, String position, String eventPosition, int feeUnit, Callback callback) {
        if (proxy == null) {
            return;
        }
        Bundle request = new Bundle();
        request.putString(Proxy.COMMAND, "show_video");
        request.putString("reward_video_position", position);
        request.putString("param_video_event_position", eventPosition);
        request.putInt("param_fee_unit", feeUnit);
        proxy.transact(request, callback);
    }
}
