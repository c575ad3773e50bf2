package ma;

import android.view.View;
import android.view.Window;

import com.torbedor.iReader.tools.DeviceFlags;

/**
 * Screens with a notch (display cutout).
 */
public class NotchScreenHelper {

    public static boolean isNotchScreen() {
        int[] insets = DeviceFlags.getScreenInsets();
        return insets[0] > 0 || insets[1] > 0 || insets[2] > 0 || insets[3] > 0;
    }

    /** Room to leave on the left for a notch there (landscape), in pixels. */
    public static int getNotchOffset() {
        return DeviceFlags.getLeftInset();
    }

    /** Pads content on the left when the notch sits on the left side. */
    public static void checkIfLeftNotchScreen(Window window, View content) {
        int left = getNotchOffset();
        if (window == null || content == null || left <= 0) {
            return;
        }
        content.setPadding(left, content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());
    }
}
