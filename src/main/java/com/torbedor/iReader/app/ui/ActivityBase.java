package com.torbedor.iReader.app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * Base of the app's screens: a main-thread handler whose messages go to handleMessage, the
 * fragment stack, the pop-up windows, the dialog controller, swipe-back and night mode hooks.
 */
public class ActivityBase extends FragmentActivity implements Handler.Callback, GlobalObserver.NightChangeObserver {

    protected Handler mHandler;
    protected WindowControl mControl;
    protected CoverFragmentManager mCoverFragmentManager;
    protected AlertDialogController mAlertDialogController;
    protected boolean mIsOnResume;
    private boolean mGestureEnable = true;
    private IDefaultFooterListener mDialogEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP.setCurrActivity(this);
        APP.isScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (isSupportNight()) {
            GlobalObserver.getInstance().registerNightChangeObserver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnResume = true;
        APP.setCurrActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnResume = false;
    }

    @Override
    protected void onDestroy() {
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        APP.isScreenPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        APP.isInMultiWindowMode = isInMultiWindowMode;
    }

    // ---- messages ----

    /** The screen's main-thread handler; its messages arrive at handleMessage. */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    /** Returns true when the message was handled. */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    // ---- fragments, windows, dialogs ----

    public CoverFragmentManager getCoverFragmentManager() {
        if (mCoverFragmentManager == null) {
            mCoverFragmentManager = new CoverFragmentManager(this);
        }
        return mCoverFragmentManager;
    }

    public WindowControl getWindowControl() {
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
        return mControl;
    }

    public AlertDialogController getAlertDialogController() {
        if (mAlertDialogController == null) {
            mAlertDialogController = new AlertDialogController();
        }
        return mAlertDialogController;
    }

    /** The listener the screen's dialog controller reports button events to. */
    public void setDialogEventListener(IDefaultFooterListener listener) {
        mDialogEventListener = listener;
        getAlertDialogController().setListenerResult(listener);
    }

    public IDefaultFooterListener getDialogEventListener() {
        return mDialogEventListener;
    }

    /** The root the screen lays its pop-ups over: the content view by default. */
    public ViewGroup getRootViewGroup() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /** The view that draws the night shade, when the root is one. */
    public NightAnimationInterface getNightShadowView() {
        ViewGroup root = getRootViewGroup();
        View child = root != null && root.getChildCount() > 0 ? root.getChildAt(0) : null;
        return child instanceof NightAnimationInterface ? (NightAnimationInterface) child : null;
    }

    // ---- look and behaviour switches ----

    /** Content is laid out under a transparent status bar (KitKat and later). */
    public boolean isTransparentStatusBarAble() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

    /** Swipe-back is allowed while enabled. */
    protected boolean isEnableGuesture() {
        return mGestureEnable;
    }

    public void setGuestureEnable(boolean enabled) {
        mGestureEnable = enabled;
    }

    protected boolean isSupportNight() {
        return true;
    }

    @Override
    public void onNightChanged() {
        NightAnimationInterface shade = getNightShadowView();
        if (shade instanceof View) {
            ((View) shade).invalidate();
        }
    }

    /** Called when the skin changed; the root is redrawn. */
    public void onThemeChanged(boolean isNewSkinRes) {
        ViewGroup root = getRootViewGroup();
        if (root != null) {
            root.invalidate();
        }
    }

    /** Builds the screen's toolbar; screens with one override this. */
    public void assembleToolbar() {
    }

    /** The toolbar's navigation (back) button closes the screen. */
    public void onNavigationClick(View v) {
        onBackPressed();
    }

    /** Whether this screen looks for a new app version when shown. */
    public boolean needCheckHaveUpdate() {
        return true;
    }

    /** Whether only forced updates may be offered on this screen. */
    public boolean showUpdateOnlyForce() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (mControl != null && mControl.dispathKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        if (mCoverFragmentManager != null && mCoverFragmentManager.onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCoverFragmentManager != null) {
            mCoverFragmentManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
