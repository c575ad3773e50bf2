package tts;

import com.torbedor.iReader.DB.SPHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Free listening time of the reader's text-to-speech: what is left (kept on the device), the
 * time an ad wall reward adds, and whether today's gift was given.
 */
public class PermissionManager {

    private static final String KEY_REMAIN = "tts_free_listen_remain";
    private static final String KEY_GIFT_DAY = "tts_free_listen_gift_day";
    /** Time one ad wall reward adds. */
    public static final long AD_WALL_REWARD_MS = 30 * 60 * 1000L;

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** Free listening time left, in milliseconds. */
    public long getRemainListenTime() {
        return Math.max(0, SPHelper.getInstance().getLong(KEY_REMAIN, 0));
    }

    public void setRemainListenTime(long millis) {
        SPHelper.getInstance().setLong(KEY_REMAIN, Math.max(0, millis));
    }

    /** The book is read by a recorded human voice (no free-time limits); text-to-speech is not. */
    public boolean isRealPersonListen() {
        return false;
    }

    public boolean hasGiftedToday() {
        return today().equals(SPHelper.getInstance().getString(KEY_GIFT_DAY, ""));
    }

    /** Today's gift of listening time was given. */
    public void markGiftedToday() {
        SPHelper.getInstance().setString(KEY_GIFT_DAY, today());
    }

    /** An ad wall task was finished: adds its listening time. */
    public void onAdWallReward() {
        setRemainListenTime(getRemainListenTime() + AD_WALL_REWARD_MS);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
