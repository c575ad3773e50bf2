package graphics;

import android.graphics.drawable.GradientDrawable;

/** Small shapes drawn in code. */
public class ShapeDrawableFactory {

    /** A filled circle of the given radius (px). */
    public static GradientDrawable createCircle(int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(radius * 2, radius * 2);
        return d;
    }
}
