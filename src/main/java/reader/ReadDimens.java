package reader;

import com.torbedor.iReader.tools.Util;

/** Text measures shared by the shelf's text drawables. */
public class ReadDimens {

    /** Extra space between wrapped lines on dense screens, in px. */
    public static int lineSpacing = Util.dipToPixel2(2);
}
