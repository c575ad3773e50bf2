package adutil;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers for ads.
 */
public class ViewUtil {

    /**
     * Sets the background through View.setBackground; false if that fails, so the caller can fall
     * back to setBackgroundDrawable.
     */
    public static boolean setBackgroundCompat(View view, Drawable drawable) {
        if (view == null) {
            return false;
        }
        try {
            view.setBackground(drawable);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
