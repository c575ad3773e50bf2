package guide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbedor.iReader.guide.GuideManager;

/**
 * A guide over the reading screen: a dimmed layer that a tap closes. A key is shown once; keys end
 * with the guide's type number (e.g. "guideOld19" is type 19).
 */
public class GuideHelper {

    public interface OnGuideListener {
        void onGuideDismiss(String guideKey);
    }

    private static final int MASK_COLOR = 0xB3000000;
    private static String sShowingKey;

    private PopupWindow mPopup;
    private String mKey;
    private OnGuideListener mListener;
    private int mRequestCode;

    /** True when the guide of key is on screen now. */
    public static boolean isShowing(String key) {
        return key != null && key.equals(sShowingKey);
    }

    public void setOnGuideListener(OnGuideListener listener) {
        mListener = listener;
    }

    public void showGuide(Activity activity, String key) {
        if (activity != null) {
            showGuide(activity, activity.getWindow().getDecorView(), key);
        }
    }

    public void show(Activity activity, View parent, String key) {
        showGuide(activity, parent, key);
    }

    /** Shows the guide of key over parent's window, once per key. */
    public void showGuide(Activity activity, View parent, String key) {
        if (activity == null || activity.isFinishing() || parent == null || parent.getWindowToken() == null
                || isShowing() || !GuideManager.needShowGuide(key)) {
            return;
        }
        View mask = new View(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        };
        mask.setBackgroundColor(MASK_COLOR);
        mKey = key;
        mPopup = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String dismissed = mKey;
                if (dismissed != null && dismissed.equals(sShowingKey)) {
                    sShowingKey = null;
                }
                mPopup = null;
                if (mListener != null) {
                    mListener.onGuideDismiss(dismissed);
                }
            }
        });
        mPopup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        sShowingKey = key;
        GuideManager.markShown(key);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    /** Lays the guide out again (after the screen changed under it). */
    public void refresh() {
        if (isShowing()) {
            mPopup.update();
        }
    }

    /** The code the opener gave the guide (9527: closes with the menu), 0 when none. */
    /** The guide's type number, as the reading menu asks for it. */
    public int getMode() {
        return getShowType();
    }

    /** The menu the guide pointed at closed: the guide goes with it. */
    public void onMenuClosed() {
        dismiss();
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getShowType() {
        return getType();
    }

    /** The type number at the end of the guide's key, or -1. */
    public int getType() {
        String key = mKey;
        if (key == null) {
            return -1;
        }
        int i = key.length();
        while (i > 0 && Character.isDigit(key.charAt(i - 1))) {
            i--;
        }
        return i == key.length() ? -1 : Integer.parseInt(key.substring(i));
    }
}
