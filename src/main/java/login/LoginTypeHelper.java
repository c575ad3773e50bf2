package login;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.torbedor.iReader.account.LoginType;

/** The last sign-in way (for the "last used" badges) and touch-area help for login views. */
public class LoginTypeHelper {

    public static LoginType getLastLoginType() {
        return login.auth.LoginTypeHelper.getLastLoginType();
    }

    /** Widens the area in which view takes touches by the given pixels on each side. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= left;
                rect.top -= top;
                rect.right += right;
                rect.bottom += bottom;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
