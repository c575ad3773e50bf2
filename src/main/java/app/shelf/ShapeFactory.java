package app.shelf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Filled rectangle shapes with their own corner radii (top-left, top-right, bottom-right, bottom-left). */
public class ShapeFactory {

    public static Drawable createRoundRect(float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return d;
    }
}
