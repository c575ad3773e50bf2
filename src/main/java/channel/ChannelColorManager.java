package channel;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The theme colour of each book store channel, kept in SPHelper by channel id. 0 stands for
 * "no colour of its own": the page then keeps its default.
 */
public class ChannelColorManager {

    private static final String KEY_PREFIX = "channel_color_";

    private static final ChannelColorManager sInstance = new ChannelColorManager();

    public static ChannelColorManager getInstance() {
        return sInstance;
    }

    public int getChannelColor(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return 0;
        }
        return SPHelper.getInstance().getInt(KEY_PREFIX + channelId, 0);
    }

    public void setChannelColor(String channelId, int color) {
        if (!TextUtils.isEmpty(channelId)) {
            SPHelper.getInstance().setInt(KEY_PREFIX + channelId, color);
        }
    }
}
