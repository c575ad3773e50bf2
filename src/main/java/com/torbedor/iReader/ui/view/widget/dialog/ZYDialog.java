/*
 * Wraps Dialog so that an optional key callback sees each key event before the dialog's default
 * handling, and adds a fluent Builder that collects window settings. Each Builder setter only
 * stores a value. Nothing touches a dialog until create() builds one with the stored theme,
 * removes the title, installs the root view, and then adjusts the window's format, background,
 * animation, position, width and dimming. The defaults -1 for format and dim amount, and 0 for
 * animation and background resource, leave the window's own value in place.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's dialog around one root view, configured through {@link #newDialog(Context)}:
 * theme, gravity and offsets, width, dim amount, window animation and a key callback.
 */
public class ZYDialog extends Dialog {

    /**
     * When this is null, every key event goes straight to the Dialog's default handling.
     */
    private OnZYKeyListener mKeyListener;
    /** The context the dialog was built with (the activity), not the themed wrapper. */
    private final Context mCurrentContext;

    protected ZYDialog(Context context, int theme) {
        super(context, theme);
        mCurrentContext = context;
    }

    public Context getCurrentContext() {
        return mCurrentContext;
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void setOnZYKeyCallbackListener(OnZYKeyListener listener) {
        mKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback gets both the key code and the full event. Returning true stops the event
        // here, so Dialog's default handling, including cancelling on the back key, is skipped for
        // that event.
        if (mKeyListener != null && mKeyListener.onKeyCallback(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        private final Context mContext;
        private int mTheme;
        /**
         * -1 keeps the window's default pixel format; any other value is passed to
         * Window.setFormat.
         */
        private int mWindowFormat = -1;
        private int mAnimationId;
        private boolean mUseAnimation = true;
        private int mGravity = Gravity.CENTER;
        private View mRootView;
        private boolean mTransparent;
        /**
         * A negative value sets no dimming. A value of 0 or more becomes the dim amount and turns
         * on FLAG_DIM_BEHIND.
         */
        private float mDimAmount = -1;
        private int mOffsetX;
        private int mOffsetY;
        /**
         * Defaults to WRAP_CONTENT. MATCH_PARENT gives a full-width window, as the bottom list
         * dialog uses.
         */
        private int mWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mBackgroundResource;
        private boolean mCanceledOnTouchOutside = true;
        private OnZYKeyListener mKeyListener;

        /**
         * The constructor is package-private, so callers outside the package go through
         * ZYDialog.newDialog.
         */
        Builder(Context context) {
            mContext = context;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        public Builder setAnimationId(int animationId) {
            mAnimationId = animationId;
            return this;
        }

        public Builder setUseAnimation(boolean useAnimation) {
            mUseAnimation = useAnimation;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setRootView(View rootView) {
            mRootView = rootView;
            return this;
        }

        /** A transparent window background, so only the root view shows. */
        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            mOffsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            mOffsetY = offsetY;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            mBackgroundResource = resId;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            mKeyListener = listener;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(mContext, mTheme);
            // This must come before setContentView, because window features cannot be requested
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mRootView != null) {
                // A view can have only one parent, so a root view still attached to an earlier
                // dialog or layout is detached first. Without this, setContentView would throw.
                if (mRootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                }
                dialog.setContentView(mRootView);
            }
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setOnZYKeyCallbackListener(mKeyListener);
            Window window = dialog.getWindow();
            if (window != null) {
                if (mWindowFormat != -1) {
                    window.setFormat(mWindowFormat);
                }
                // When both are set, transparent takes precedence over a background resource.
                if (mTransparent) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                } else if (mBackgroundResource != 0) {
                    window.setBackgroundDrawableResource(mBackgroundResource);
                }
                // setUseAnimation(false) suppresses a configured animation id without clearing it.
                if (mUseAnimation && mAnimationId != 0) {
                    window.setWindowAnimations(mAnimationId);
                }
                // Gravity, offsets and width are always written, so the builder defaults (CENTER,
                // 0, 0, WRAP_CONTENT) replace whatever the theme placed in the attributes.
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = mGravity;
                params.x = mOffsetX;
                params.y = mOffsetY;
                params.width = mWindowWidth;
                if (mDimAmount >= 0) {
                    params.dimAmount = mDimAmount;
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                window.setAttributes(params);
            }
            return dialog;
        }
    }
}
