package style;

import com.torbedor.iReader.DB.SPHelper;

/** Which top area the shelf shows: the ad style or the recommended-book style (default). */
public class ShelfStyleHelper {

    public static final String KEY_AD_STYLE = "shelf_top_ad_style";

    public static boolean isAdStyle() {
        return SPHelper.getInstance().getBoolean(KEY_AD_STYLE, false);
    }

    public static void setAdStyle(boolean adStyle) {
        SPHelper.getInstance().setBoolean(KEY_AD_STYLE, adStyle);
    }
}
