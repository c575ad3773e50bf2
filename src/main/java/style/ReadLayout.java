package style;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ReadStyleItem;

/**
 * A page layout of the reader: the margins left/right and top/bottom, in inches. Layouts offered
 * by the reader are in ConfigMgr.getLayouts(); any other id is the user's own layout, whose
 * margins are those last set with ConfigChanger (saved in pixels). The style window finds the
 * layout of a style by the style's key (themeKey).
 */
public class ReadLayout extends ReadStyleItem {

    public static final float lrPaddingDefault = 0.2f;
    public static final float udPaddingDefault = 0.25f;

    private static final String KEY_PADDING_LR = "config_read_paddingLR";
    private static final String KEY_PADDING_TB = "config_read_paddingTB";

    public String id;
    public float lrPaddingRatio = lrPaddingDefault;
    public float udPaddingRatio = udPaddingDefault;

    public ReadLayout() {
        super(null, null, 0f, 0f);
    }

    public ReadLayout(String id, float lrPaddingRatio, float udPaddingRatio) {
        super(id, id, 0f, 0f);
        this.id = id;
        this.lrPaddingRatio = lrPaddingRatio;
        this.udPaddingRatio = udPaddingRatio;
    }

    /**
     * @param type the book type the layout is for (0 for text books); all types share the layouts
     */
    public static ReadLayout fromId(String id, int type) {
        Object layout = id == null ? null : ConfigMgr.getInstance().getLayouts().get(id);
        if (layout instanceof ReadLayout) {
            return (ReadLayout) layout;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        SPHelper sp = SPHelper.getInstance();
        int lr = sp.getInt(KEY_PADDING_LR, -1);
        int tb = sp.getInt(KEY_PADDING_TB, -1);
        return new ReadLayout(id == null ? "" : id,
                lr < 0 || dm.xdpi <= 0 ? lrPaddingDefault : lr / dm.xdpi,
                tb < 0 || dm.ydpi <= 0 ? udPaddingDefault : tb / dm.ydpi);
    }
}
