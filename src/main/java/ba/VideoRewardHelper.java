/*
 * Wraps DelayHandler's reward report behind this class's own callback interface. Each report
 * passes its arguments straight through, and the result is forwarded to the caller's callback when
 * one was given.
 */
package ba;

import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;

import reward.DelayHandler;

/**
 * Reports a watched reward video to the backend (reward.DelayHandler, GET /api/video/report) and
 * hands back the coins it granted.
 */
public class VideoRewardHelper {

    public interface RewardCallback {
        void onSuccess(VideoReportResponseBean bean);

        void onFail(int code, String msg);
    }

    /**
     * One reporter per helper instance, reused for every report this helper makes.
     */
    private final DelayHandler mReporter = new DelayHandler();

    public void reportVideoReward(String videoId, String position, boolean rewardAgain, final RewardCallback callback) {
        mReporter.reportReward(videoId, position, rewardAgain, new DelayHandler.RewardListener() {
            @Override
            public void onSuccess(VideoReportResponseBean response) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }
        });
    }
}
