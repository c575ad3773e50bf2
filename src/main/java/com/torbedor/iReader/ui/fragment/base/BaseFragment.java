package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * Base of the app's fragments. Fragments are stacked over an activity by a
 * {@link CoverFragmentManager}; each one owns a presenter (forwarded the lifecycle), a handler
 * whose messages come back to {@link #handleMessage(Message)}, an optional local broadcast
 * receiver ({@link #getIntentFilter()}) and an optional toolbar.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements Handler.Callback {

    public P mPresenter;
    protected ZYToolbar mToolbar;
    protected HandlerMessageHelper mHelper;
    /** The hosting activity's window control, when it is an ActivityBase. */
    public WindowControl mControl;
    protected boolean mIsOnResume;
    /** Page type and page name reported for this screen; subclasses set them in setPageInfo. */
    protected String mPageType;
    protected String mPage;

    private CoverFragmentManager mCoverFragmentManager;
    private BaseFragment mParentCallback;
    private BroadcastReceiver mReceiver;
    private Handler mFallbackHandler;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        if (mCoverFragmentManager == null && getActivity() instanceof ActivityBase) {
            return ((ActivityBase) getActivity()).getCoverFragmentManager();
        }
        return mCoverFragmentManager;
    }

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        mCoverFragmentManager = manager;
    }

    /**
     * A fragment hosted inside another (a main tab) keeps a reference to that parent; requests
     * such as {@link #replaceFragment} go to it.
     */
    public void setParentCallbak(BaseFragment parent) {
        mParentCallback = parent;
    }

    public BaseFragment getParentCallbak() {
        return mParentCallback;
    }

    /**
     * Replaces a child fragment by another; the base only passes the request up to its parent.
     */
    public void replaceFragment(BaseFragment originalFragment, BaseFragment replacement) {
        if (mParentCallback != null) {
            mParentCallback.replaceFragment(originalFragment, replacement);
        }
    }

    // ---- handler ----

    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new HandlerMessageHelper(this);
    }

    public Handler getHandler() {
        if (mHelper != null) {
            return mHelper.getHandler();
        }
        // Before onCreate (or after onDestroy) messages still reach handleMessage.
        if (mFallbackHandler == null) {
            mFallbackHandler = new Handler(Looper.getMainLooper(), this);
        }
        return mFallbackHandler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return true;
        }
        // The main tab leaves what it does not handle to its current tab.
        BaseFragment tab = this instanceof MainTabFragment ? ((MainTabFragment) this).getCurrentFragment() : null;
        return tab != null && tab != this && tab.handleMessage(msg);
    }

    // ---- broadcast ----

    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    // ---- lifecycle ----

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActivityBase) {
            mControl = ((ActivityBase) activity).getWindowControl();
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = onCreateHandlerMessager();
        IntentFilter filter = getIntentFilter();
        if (filter != null && getActivity() != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        }
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isUseToolbar()) {
            setupToolbar(view);
        }
        setPageInfo();
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsOnResume = true;
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnResume = false;
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
        mReceiver = null;
        if (mHelper != null) {
            mHelper.getHandler().removeCallbacksAndMessages(null);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * Result of an activity started from this screen, passed on by the hosting activity through
     * the CoverFragmentManager.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A fragment that no FragmentManager added (the main screen's tabs and the shelf, driven by
     * hand) starts from its activity; the result comes back through onFragmentResult.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!isAdded() && getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode, options);
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    // ---- toolbar ----

    protected boolean isUseToolbar() {
        return true;
    }

    /** Fills in the toolbar (title, menu); called once the toolbar exists. */
    public void assembleToolbar() {
    }

    public void onNavigationClick(View v) {
        finish();
    }

    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Uses the first ZYToolbar of the layout; a vertical LinearLayout root without one gets a new
     * toolbar at its top.
     */
    private void setupToolbar(View view) {
        mToolbar = findToolbar(view);
        if (mToolbar == null && view instanceof LinearLayout
                && ((LinearLayout) view).getOrientation() == LinearLayout.VERTICAL) {
            mToolbar = new ZYToolbar(view.getContext());
            ((LinearLayout) view).addView(mToolbar, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mToolbar == null) {
            return;
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onToolMenuItemClick(item);
            }
        });
        assembleToolbar();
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

    // ---- screen properties ----

    protected String getFragmentTitle() {
        return "";
    }

    protected String getFragmentScreenName() {
        return getClass().getSimpleName();
    }

    /** Sets mPageType and mPage; called when the view is created. */
    protected void setPageInfo() {
    }

    protected boolean enableGesture() {
        return true;
    }

    /**
     * Animation resource for entering or leaving the cover stack; 0 uses the default slide.
     */
    protected int onCreateAnimation(boolean enter) {
        return 0;
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    public boolean needsetFitsSystemWindows() {
        return true;
    }

    /**
     * Content is laid out under the status bar when the status bar is translucent and the window
     * is not asked to fit system windows.
     */
    public boolean getIsImmersive() {
        return isTranslucentStatus() && !needsetFitsSystemWindows();
    }

    /** Whether the fragment may be released while it is hidden under another one. */
    public boolean canRecyle() {
        return true;
    }

    public boolean hasWebView() {
        return false;
    }

    public boolean showUpdateOnlyForce() {
        return false;
    }

    public boolean needCheckHaveUpdate() {
        return true;
    }

    public int getInputMode() {
        return 0;
    }

    /** Resumed and its view is visible. */
    public boolean isShowing() {
        return mIsOnResume && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    /** Views that follow the app's theme; their theme attributes are applied when added. */
    protected final java.util.List<View> mThemeViews = new java.util.ArrayList<>();

    public void addThemeView(View view) {
        if (view != null && !mThemeViews.contains(view)) {
            mThemeViews.add(view);
        }
    }

    /** attr "background": resId is the view's background. */
    public void addThemeView(View view, String attr, int resId) {
        if (view != null && "background".equals(attr)) {
            view.setBackgroundResource(resId);
        }
        addThemeView(view);
    }

    /** Identifies the page (e.g. its url) among pages of the same class. */
    protected String getKey() {
        return getClass().getName();
    }

    public View getContentView() {
        return getView();
    }

    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    // ---- events passed down by the activity ----

    public boolean onBackPress() {
        return false;
    }

    public boolean onMenuOpened() {
        return false;
    }

    public void onSmoothScrollToTop() {
    }

    public void onThemeChanged(boolean isNightTheme) {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    // ---- closing ----

    /**
     * Leaves this screen: it is taken off the cover stack, or the activity finishes when the
     * fragment is not on one.
     */
    public void finish() {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            manager.finishFragmentWithAnimation(this);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void finishWithoutAnimation() {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            manager.finishFragment(this);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
