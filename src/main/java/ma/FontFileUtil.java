package ma;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's font file.
 */
public class FontFileUtil {

    /** Path of the font file in use; empty for the system font. */
    public static String getFontPath() {
        String font = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return font == null ? "" : font;
    }
}
