/*
 * Shows one content view as a floating system overlay. The setters only record values. show copies
 * them into WindowManager parameters, binds the click listeners by view id, adds a drag handler
 * when the config allows it, adds the view, and registers the window under its tag in a static map
 * shared by all instances; close undoes this. The config's callback hears onShown, onDismissed and
 * onPositionChanged. Layout values and click listeners set after show do not reach the live
 * window, so they must be set before show.
 */
package ad.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import w7.StartupTaskRunner;

/**
 * A floating window over other apps (needs the overlay permission). Built with create(), set up
 * with the chained setters and shown with show(); windows are tracked by tag so that one tag is
 * shown at most once.
 */
public class ZyWindow<T> {

    /**
     * Where the window sits; side is 0 for the left edge and 1 for the right edge.
     */
    public static class LayoutParams {
        public int side;
        /**
         * With the default bottom-start gravity, marginStart is the x offset from the start edge
         * and marginBottom is the y offset up from the bottom. For example, marginBottom 200 puts
         * the window 200 pixels above the bottom.
         */
        public int gravity = Gravity.START | Gravity.BOTTOM;
        public int marginStart;
        public int marginBottom;
    }

    public interface OnClickListener<T> {
        void onClick(ZyWindow<T> window, View view);
    }

    /**
     * Maps each tag to the window showing under it. The map is read and written only under the
     * ZyWindow class lock, the same lock the static isShowing takes.
     */
    private static final Map<String, ZyWindow<?>> SHOWING = new HashMap<>();

    private final Context context;
    private final WindowManager windowManager;
    private final LayoutParams layoutParams = new LayoutParams();
    private final Map<Integer, OnClickListener<T>> clickListeners = new HashMap<>();
    private View contentView;
    private String tag;
    private int animDuration;
    private StartupTaskRunner config = new StartupTaskRunner(0);
    private boolean showing;

    private ZyWindow(Context context) {
        // The application context is kept when there is one, so the window does not hold an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static <T> ZyWindow<T> create(Context context) {
        return new ZyWindow<>(context);
    }

    public static synchronized boolean isShowing(String tag) {
        return tag != null && SHOWING.containsKey(tag);
    }

    public static void removeByTag(String tag) {
        ZyWindow<?> window;
        synchronized (ZyWindow.class) {
            window = SHOWING.get(tag);
        }
        // close runs outside the lock; it takes the lock itself and then calls the config
        // callback.
        if (window != null) {
            window.close();
        }
    }

    public ZyWindow<T> setContentView(View view) {
        contentView = view;
        return this;
    }

    public ZyWindow<T> setGravity(int gravity) {
        layoutParams.gravity = gravity;
        return this;
    }

    public ZyWindow<T> setMarginBottom(int margin) {
        layoutParams.marginBottom = margin;
        return this;
    }

    public ZyWindow<T> setMarginStart(int margin) {
        layoutParams.marginStart = margin;
        return this;
    }

    public ZyWindow<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ZyWindow<T> setAnimDuration(int duration) {
        animDuration = duration;
        return this;
    }

    public ZyWindow<T> setConfig(StartupTaskRunner config) {
        // A null config keeps the current one; a new config also sets the side.
        if (config != null) {
            this.config = config;
            layoutParams.side = config.side;
        }
        return this;
    }

    public ZyWindow<T> setOnClickListener(int viewId, OnClickListener<T> listener) {
        // One listener is kept per view id, and a second call for the same id replaces the first.
        // Listeners are bound to views only in show.
        clickListeners.put(viewId, listener);
        return this;
    }

    public LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // An untagged window is never blocked by another one, because isShowing(null) is false.
        if (showing || contentView == null || windowManager == null || isShowing(tag)) {
            return;
        }
        for (Map.Entry<Integer, OnClickListener<T>> entry : clickListeners.entrySet()) {
            View child = contentView.findViewById(entry.getKey());
            if (child != null) {
                final OnClickListener<T> listener = entry.getValue();
                child.setOnClickListener(v -> listener.onClick(ZyWindow.this, v));
            }
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // The window is not focusable, so keys and input focus stay with whatever is underneath.
        // The no-limits flag lets the window sit partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = layoutParams.gravity;
        params.x = layoutParams.marginStart;
        params.y = layoutParams.marginBottom;
        // The drag handler gets this same params object and edits it in place.
        if (config.draggable) {
            contentView.setOnTouchListener(new DragListener(params));
        }
        try {
            // If addView throws, the window stays not showing and its tag is not registered, so
            // show can be called again.
            windowManager.addView(contentView, params);
        } catch (RuntimeException e) {
            // No overlay permission: nothing is shown.
            return;
        }
        showing = true;
        if (tag != null) {
            synchronized (ZyWindow.class) {
                SHOWING.put(tag, this);
            }
        }
        if (animDuration > 0) {
            contentView.setAlpha(0f);
            contentView.animate().alpha(1f).setDuration(animDuration).start();
        }
        if (config.callback != null) {
            config.callback.onShown(this);
        }
    }

    public void close() {
        // Returns early when not showing, so repeated close calls remove the view and notify the
        // callback only once.
        if (!showing) {
            return;
        }
        showing = false;
        if (tag != null) {
            synchronized (ZyWindow.class) {
                // The tag is freed only if it still maps to this window.
                if (SHOWING.get(tag) == this) {
                    SHOWING.remove(tag);
                }
            }
        }
        try {
            windowManager.removeView(contentView);
        } catch (RuntimeException e) {
            // Already removed.
        }
        if (config.callback != null) {
            config.callback.onDismissed(this);
        }
    }

    /**
     * Moves the window with the finger and snaps it to the nearer edge when released; a touch
     * that barely moves is left to the click listeners.
     */
    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams params;
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        DragListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Positions are kept from the top-start corner while dragging.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    startX = location[0];
                    startY = location[1];
                    dragging = false;
                    // Returning false leaves the press to normal handling, so a tap can still
                    // become a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // A move counts as a drag once |dx|+|dy| reaches 10 pixels. For example, moves
                    // of 4 and 5 (total 9) stay a tap, while 6 and 5 (total 11) start dragging;
                    // after that, every move follows the finger.
                    if (!dragging && Math.abs(dx) + Math.abs(dy) < 10) {
                        return false;
                    }
                    dragging = true;
                    // Switching to top-start gravity makes x and y absolute screen coordinates,
                    // matching getLocationOnScreen. For example, a start of (0, 1500) moved by
                    // (30, -100) gives (30, 1400).
                    params.gravity = Gravity.START | Gravity.TOP;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(contentView, params);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        return false;
                    }
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    // Snaps by the view's centre. On a 1080-pixel screen, a 200-pixel view at x
                    // 500 has its centre at 600, past 540, so it goes to x 880; at x 300 it goes
                    // to 0.
                    boolean right = params.x + v.getWidth() / 2 > screenWidth / 2;
                    params.x = right ? screenWidth - v.getWidth() : 0;
                    windowManager.updateViewLayout(contentView, params);
                    layoutParams.side = right ? 1 : 0;
                    if (config.callback != null) {
                        config.callback.onPositionChanged(ZyWindow.this);
                    }
                    // Consuming the release after a drag keeps it from also counting as a click.
                    return true;
                default:
                    return false;
            }
        }
    }
}
