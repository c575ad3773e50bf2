package com.torbedor.iReader.ui.view.booklibrary;

import com.torbedor.iReader.tools.Util;

/** Spacing of the channel editor's four-column grids; the move animations count on it. */
public class ChannelGridDimens {
    public static final int COLUMNS = 4;
    public static int horizontalSpacing = Util.dipToPixel2(10);
    public static int verticalSpacing = Util.dipToPixel2(10);
}
