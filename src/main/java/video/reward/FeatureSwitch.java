package video.reward;

import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;

/**
 * Feature flags set at start-up: the read-recall push config and whether rewarded features are on.
 */
public class FeatureSwitch {
    public static ReadRecallPushConfig recallPushConfig;

    private static volatile boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
