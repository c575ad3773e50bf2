package autoread;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Ad-free reading earned by watching a reward video ("VIDEOFREE"): until the stored end time the
 * reading page shows no page ads.
 */
public class AutoReadConfig {
    public static final String KEY_END_TIME = "video_free_read_end_time";

    private static final AutoReadConfig INSTANCE = new AutoReadConfig();

    public static AutoReadConfig getInstance() {
        return INSTANCE;
    }

    /** When the ad-free time ends (ms), 0 when none was earned. */
    public long getEndTime() {
        return SPHelper.getInstance().getLong(KEY_END_TIME, 0);
    }

    public void setEndTime(long endTime) {
        SPHelper.getInstance().setLong(KEY_END_TIME, endTime);
    }

    /** Whether the ad-free time is running now. */
    public boolean isRunning(boolean unused) {
        return getEndTime() > Util.getServerTimeOrPhoneTime();
    }

    public boolean isEnabled() {
        return isRunning(false);
    }

    public boolean isEnabled(boolean unused) {
        return isRunning(false);
    }

    /** True when the page may go without an ad (ad-free time running). */
    public boolean canShow(boolean checkInterval) {
        return isRunning(false);
    }

    /** 1 while ad-free reading runs, 0 otherwise. */
    public int getState(boolean unused) {
        return isRunning(false) ? 1 : 0;
    }

    /** Tells the user that no reward video is available now. */
    public void showVideoTip(int type, boolean force, int adType) {
        APP.showToast("暂无可观看的视频");
    }

    /** The page ad comes back when the ad-free time is over. */
    public void showPageAd(int type, boolean force, int adType) {
        if (!isRunning(false)) {
            APP.sendEmptyMessage(300);
        }
    }
}
