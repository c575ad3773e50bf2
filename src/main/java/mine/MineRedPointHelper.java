package mine;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Red point of the mine tab: set when something new waits on the mine page (message, reward),
 * cleared when the page is opened.
 */
public final class MineRedPointHelper {

    private static final String KEY = "mine_red_point";

    private MineRedPointHelper() {
    }

    public static boolean hasRedPoint() {
        return SPHelper.getInstance().getBoolean(KEY, false);
    }

    public static void setRedPoint(boolean show) {
        SPHelper.getInstance().setBoolean(KEY, show);
    }
}
