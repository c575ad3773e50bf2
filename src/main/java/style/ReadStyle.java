package style;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ReadStyleItem;

/**
 * A spacing style of the reader: line and paragraph spacing, as multiples of the font height.
 * Styles offered by the reader are in ConfigMgr.getStyles(); any other id is the user's own style,
 * whose values are those last set with ConfigChanger. It is also the item the style window shows
 * (key = id, label = name).
 */
public class ReadStyle extends ReadStyleItem {

    public static final float lineSpacingDefault = 1.5f;
    public static final float paragraphSpacingDefault = 1.0f;

    /** Keys under which ConfigChanger saves the spacing (Config_Read's prefix). */
    private static final String KEY_LINE_SPACE = "config_read_lineSpace";
    private static final String KEY_SECT_SPACE = "config_read_sectSpace";

    public String id;
    /** Name of the string resource of the label. */
    public String name;
    public float lineSpacingRatio = lineSpacingDefault;
    public float paragraphSpacingRatio = paragraphSpacingDefault;

    public ReadStyle() {
        super(null, null, lineSpacingDefault, paragraphSpacingDefault);
    }

    public ReadStyle(String id, String name, float lineSpacingRatio, float paragraphSpacingRatio) {
        super(id, name, lineSpacingRatio, paragraphSpacingRatio);
        this.id = id;
        this.name = name;
        this.lineSpacingRatio = lineSpacingRatio;
        this.paragraphSpacingRatio = paragraphSpacingRatio;
    }

    public static ReadStyle fromId(String id) {
        Object style = id == null ? null : ConfigMgr.getInstance().getStyles().get(id);
        if (style instanceof ReadStyle) {
            return (ReadStyle) style;
        }
        SPHelper sp = SPHelper.getInstance();
        return new ReadStyle(id == null ? "" : id, id,
                sp.getFloat(KEY_LINE_SPACE, lineSpacingDefault),
                sp.getFloat(KEY_SECT_SPACE, paragraphSpacingDefault));
    }
}
