package notch;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * In landscape a notch can sit on the left edge; the content view is then moved right by the
 * notch's width so nothing hides under it.
 */
public class NotchScreenHelper {

    public static void checkIfLeftNotchScreen(Window window, final View content) {
        if (window == null || content == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final int left = content.getPaddingLeft();
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                int inset = cutout == null ? 0 : cutout.getSafeInsetLeft();
                v.setPadding(left + inset, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                return v.onApplyWindowInsets(insets);
            }
        });
        content.requestApplyInsets();
    }
}
