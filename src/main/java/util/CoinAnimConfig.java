package util;

import com.torbedor.iReader.DB.SPHelper;

/**
 * How the reading coin progress is drawn: cumulative (coins add up) or per task.
 */
public class CoinAnimConfig {

    public static final String KEY_CUMULATIVE = "coin_anim_cumulative";

    public static boolean isCumulative() {
        return SPHelper.getInstance().getBoolean(KEY_CUMULATIVE, false);
    }
}
