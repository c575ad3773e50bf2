package video;

import video.reward.VideoRewardDialog;

/**
 * Whether books are read free by watching videos (otherwise videos stand in for payment).
 */
public class VideoAdSwitch {

    public static boolean isFree() {
        return VideoRewardDialog.isVideoVip("VIDEOFREE");
    }
}
