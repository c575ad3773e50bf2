package experiment;

import abtest.AbTestHelper;

/**
 * Whether a reward-video feature is switched on for this user (A/B tests of the ad module).
 */
public class ExperimentUtil {

    /**
     * @param position  the pay type position (VIDEOFREE...)
     * @param tacticPos the feature's position (VIDEO_RED_PKG...)
     * @param feeUnit   the fee unit the test is keyed on
     */
    public static boolean isEnabled(String position, String tacticPos, int feeUnit) {
        return AbTestHelper.isVideoAvailable(position, tacticPos, feeUnit);
    }
}
