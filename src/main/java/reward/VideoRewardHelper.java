package reward;

/**
 * Reports a watched reward video of the reader to the server, which grants the reward.
 */
public class VideoRewardHelper {

    private final DelayHandler mReporter = new DelayHandler();

    /**
     * @param settingId     the video setting the ad module gave
     * @param position      the reward position (VIDEOFREE, VIDEODOWNLOAD...)
     * @param isRewardAgain whether this is the second reward offered after the first
     * @param listener      told of the server's answer; may be null
     */
    public void onVideoRewarded(String settingId, String position, boolean isRewardAgain,
                                DelayHandler.RewardListener listener) {
        mReporter.reportReward(settingId, position, isRewardAgain, listener);
    }
}
