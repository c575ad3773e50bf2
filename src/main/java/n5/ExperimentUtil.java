package n5;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

import abtest.AbTestHelper;

/** Reward videos of a position and tactic position, as the ad module offers them. */
public class ExperimentUtil {

    public static boolean canShowVideo(String position, String tacticPos, int feeUnit) {
        return AbTestHelper.isVideoAvailable(position, tacticPos, feeUnit);
    }

    /** The position's texts ("param_get_text"), or null. */
    public static Bundle getVideoSetting(String position, String tacticPos, int feeUnit) {
        return AbTestHelper.getBundle(AbTestHelper.getInstance(), position, feeUnit);
    }

    public static void showRewardVideo(String position, String tacticPos, int feeUnit, Callback callback) {
        AbTestHelper.showRewardVideo(AbTestHelper.getInstance(), position, feeUnit, callback);
    }
}
