/*
 * Supplies bookshelf sizes converted from dp to pixels, plus a white ShapeFactory background whose
 * first two radii are 20 dp and last two zero.
 */
package app.shelf;

import android.graphics.drawable.GradientDrawable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ShelfDrawables {

    /**
     * 白色的圆角背景
     */
    public static GradientDrawable getRoundedBackground() {
        return (GradientDrawable) ShapeFactory.createRoundRect(Util.dipToPixel2(20), Util.dipToPixel2(20), 0.0F, 0.0F,
                APP.getResources().getColor(R.color.white));
    }

    public static int getBookWidth() {
        return Util.dipToPixel2(110.2f);
    }

    public static int getItemPadding() {
        return Util.dipToPixel2(12);
    }
}
