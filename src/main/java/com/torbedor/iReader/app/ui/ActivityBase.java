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
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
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
    protected CoverFragmentManager mFragmentManager;
    protected AlertDialogController mAlertDialogController;
    protected boolean mIsOnResume;
    /** Set by screens when onNewIntent delivered a new intent they still have to handle. */
    protected boolean mHasNewIntent;
    /** The toolbar found in the content view, if the screen has one. */
    protected ZYToolbar mToolbar;
    private boolean mGestureEnable = true;
    private IDefaultFooterListener mDialogEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created up front: subclasses use the fields directly.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        if (mFragmentManager == null) {
            mFragmentManager = new CoverFragmentManager(this);
        }
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
        if (this instanceof handler.HandlerReceiver) {
            registerHandlerReceiver((handler.HandlerReceiver) this);
        }
        APP.setCurrActivity(this);
        APP.isScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (isSupportNight()) {
            GlobalObserver.getInstance().registerNightChangeObserver(this);
        }
    }

    /** Every start passes the jump watcher, which tells the reader when it leaves the app. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        jumpwatch.JumpWatcher.getInstance().onStartActivity(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    private android.content.BroadcastReceiver mLocalReceiver;

    /** A screen that is a HandlerReceiver gets the local broadcasts of its filter. */
    private void registerHandlerReceiver(final handler.HandlerReceiver receiver) {
        android.content.IntentFilter filter = receiver.getIntentFilter();
        if (filter == null) {
            return;
        }
        mLocalReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                receiver.handlerReceive(context, intent);
            }
        };
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);
    }

    /** Once the content exists, its toolbar is looked up and assembled. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToolbar == null) {
            mToolbar = findToolbar(getRootViewGroup());
            // a fragment's toolbar already wired by the fragment keeps its own listener
            if (mToolbar != null && !hasNavigationListener(mToolbar)) {
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavigationClick(v);
                    }
                });
                assembleToolbar();
            }
        }
    }

    private static boolean hasNavigationListener(ZYToolbar toolbar) {
        try {
            java.lang.reflect.Field field = androidx.appcompat.widget.Toolbar.class.getDeclaredField("mNavButtonView");
            field.setAccessible(true);
            View button = (View) field.get(toolbar);
            return button != null && button.hasOnClickListeners();
        } catch (Exception e) {
            return false;
        }
    }

    private static ZYToolbar findToolbar(View view) {
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZYToolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        if (mLocalReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
            mLocalReceiver = null;
        }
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

    /** Returns true when the message was handled; the screen leaves the rest to its top fragment. */
    @Override
    public boolean handleMessage(Message msg) {
        BaseFragment top = mFragmentManager == null ? null : mFragmentManager.getTopFragment();
        return top != null && top.handleMessage(msg);
    }

    // ---- fragments, windows, dialogs ----

    public CoverFragmentManager getCoverFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new CoverFragmentManager(this);
        }
        return mFragmentManager;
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

    /** As above; tag comes back as the data of every event. */
    public void setDialogEventListener(IDefaultFooterListener listener, Object tag) {
        mDialogEventListener = listener;
        getAlertDialogController().setListenerResult(listener, tag);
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

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(this, msg, null);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** Closes the progress dialog if one is up. */
    public void tryDismissDialog() {
        if (APP.isProgressDialogShowing()) {
            APP.hideProgressDialog();
        }
    }

    /** Closes the start screen once the main screen is up. */
    public void closeWelcomeActivity() {
        android.app.Activity welcome = APP.welcomeActivity;
        if (welcome != null && welcome != this && !welcome.isFinishing()) {
            welcome.finish();
        }
        APP.welcomeActivity = null;
    }

    /** Tells the user when the app's storage can't be written. */
    public void alertSdcard() {
        java.io.File dir = getFilesDir();
        if (dir == null || !dir.canWrite()) {
            APP.showToast("存储空间不可用");
        }
    }

    // ---- look and behaviour switches ----

    /** Whether this screen is the book reader. */
    public boolean isReadingPage() {
        return false;
    }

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
        if (mFragmentManager != null && mFragmentManager.onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragmentManager != null) {
            mFragmentManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permission.AppConfig.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
