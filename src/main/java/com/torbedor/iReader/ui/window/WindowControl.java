package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows and dismisses the {@link AbsWindow}s of one activity. Windows are kept by id and laid over
 * the activity's content view, the last shown on top. The reading menu has the id
 * {@link #MENU_ID}.
 */
public class WindowControl {

    public static final int MENU_ID = 900000000;

    private final Activity mActivity;
    private final ArrayList<AbsWindow> mWindows = new ArrayList<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /** Shows window under id; a window already shown under that id is closed first. */
    public void show(int id, AbsWindow window) {
        if (window == null || mActivity == null) {
            return;
        }
        AbsWindow old = getWindow(id);
        if (old != null) {
            old.closeWithoutAnimation();
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        window.setId(id);
        window.attachControl(this);
        window.build(id);
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.add(window);
        window.onOpened();
    }

    public AbsWindow getWindow(int id) {
        for (int i = mWindows.size() - 1; i >= 0; i--) {
            if (mWindows.get(i).getId() == id) {
                return mWindows.get(i);
            }
        }
        return null;
    }

    public boolean isShowing(int id) {
        AbsWindow window = getWindow(id);
        return window != null && !window.isClosing();
    }

    /** Closes the window of that id, with its close animation. */
    public void dissmiss(int id) {
        AbsWindow window = getWindow(id);
        if (window != null) {
            window.close();
        }
    }

    public void dismissWithoutAnimation(int id) {
        AbsWindow window = getWindow(id);
        if (window != null) {
            window.closeWithoutAnimation();
        }
    }

    public boolean hasShowWindow() {
        return !mWindows.isEmpty();
    }

    public boolean hasShowMenu() {
        return isShowing(MENU_ID);
    }

    public AbsWindow getMenuWindows() {
        return getWindow(MENU_ID);
    }

    /** The menu may open while no window is shown. */
    public boolean canOpenMenu() {
        return mWindows.isEmpty();
    }

    /** The menu may close while it is shown and not already closing. */
    public boolean canCloseMenu() {
        return hasShowMenu();
    }

    /**
     * Back (and menu, for the reading menu) close the top window. Returns true when the key was
     * used.
     */
    public boolean dispathKey(KeyEvent event) {
        if (mWindows.isEmpty()) {
            return false;
        }
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_BACK && code != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AbsWindow top = mWindows.get(mWindows.size() - 1);
            if (code == KeyEvent.KEYCODE_BACK || top.getId() == MENU_ID) {
                top.close();
            }
        }
        return true;
    }

    /** Closes every window at once. */
    public void clear() {
        for (AbsWindow window : new ArrayList<>(mWindows)) {
            window.closeWithoutAnimation();
        }
        mWindows.clear();
    }

    void onWindowClosed(AbsWindow window) {
        mWindows.remove(window);
    }
}
