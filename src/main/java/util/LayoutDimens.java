package util;

import android.content.res.Resources;

/**
 * Dimensions of the reading menu.
 */
public class LayoutDimens {

    private static final int MENU_PADDING_DP = 16;

    /** Padding of the menu: left/right, top/bottom, in pixels. */
    public static int[] getMenuPadding() {
        int px = (int) (MENU_PADDING_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        return new int[]{px, px};
    }
}
