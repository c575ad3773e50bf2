package e4;

import com.torbedor.iReader.Slide.SlideParser;
import com.torbedor.iReader.Slide.SlideRow;

import slide.SlideLine;

/**
 * The plugin row of the drawer (SlideRow with mSlideType 1): the screens that install a plugin
 * read its entries here when they are not handed the row.
 */
public class SlideRowManager {

    private static final SlideRowManager INSTANCE = new SlideRowManager();

    private SlideRow slideRow;

    public static SlideRowManager getInstance() {
        return INSTANCE;
    }

    public synchronized SlideRow getSlideRow() {
        return slideRow;
    }

    public synchronized void setSlideRow(SlideRow row) {
        slideRow = row;
    }

    /** Keeps the first plugin row of a parsed drawer. */
    public synchronized void setSlideParser(SlideParser parser) {
        if (parser == null || parser.getArrayList() == null) {
            return;
        }
        for (SlideLine line : parser.getArrayList()) {
            if (line == null || line.mArrayList == null) {
                continue;
            }
            for (SlideRow row : line.mArrayList) {
                if (row != null && row.mSlideType == 1) {
                    slideRow = row;
                    return;
                }
            }
        }
    }
}
