/*
 * Hosts a single full-screen fragment. onCreate reads intent extras for the finish animation,
 * night support and orientation. It then builds the fragment with PluginLauncher from the url
 * extra and starts it in a FragmentContainerLayout, finishing at once when no fragment is
 * returned. The url's enableGesture query parameter feeds isEnableGuesture. handleMessage handles
 * a small set of message codes: it switches system bar styling, pauses or resumes TTS/audio,
 * schedules a guide, and shows or updates a WindowVideoRecBookList kept in mControl under id
 * 900000015. Back presses and onResume reach that window first when it is present.
 */
package com.torbedor.iReader.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import statusbar.StatusBarHelper;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentContainerLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

/**
 * 全屏Fragment容器
 */
public class ActivityContainer extends ActivityBase {
    private boolean mFromLogin;
    private ViewGroup mContainer;
    /**
     * Defaults to true and is overwritten only when a non-empty url extra is present.
     */
    private boolean mEnableGesture = true; //设置是否支持手势
    private boolean mUnusedFlag = true;
    /**
     * Intent extra keys read in onCreate; each defaults to true when absent.
     */
    public static final String EXTRA_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String EXTRA_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String EXTRA_PORTRAIT = "isPortrait";
    private boolean mShowFinishAnim = true;
    private boolean mSupportNight = true;
    private boolean mPortrait = true;
    /**
     * Set false in onStart and true in onStop.
     */
    private boolean mIsStopped;

    /**
     * Posted 300 ms after message 11001 and removed on 11002. It checks mIsOnResume again when it
     * runs, because the activity may have paused during the delay.
     */
    private final Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsOnResume) {
                new GuideHelper().showGuide(ActivityContainer.this, mContainer, "guide_video_channel");
            }
        }
    };

    @Override
    public void finish() {
        super.finish();

        // With the animation disabled, 0,0 suppresses any transition. Otherwise the inBottomAnim
        // and outBottomAnim extras each independently swap the default right slide for a bottom
        // slide.
        if (!mShowFinishAnim) {
            Util.overridePendingTransition(this, 0, 0);
        } else {
            Util.overridePendingTransition(
                    this, getIntent().getBooleanExtra("inBottomAnim", false) ? com.vellelor.iReaderFree.R.anim.push_bottom_in : com.torbedor.app.net.R.anim.push_right_in,
                    getIntent().getBooleanExtra("outBottomAnim", false) ? com.vellelor.iReaderFree.R.anim.push_bottom_out : com.torbedor.app.net.R.anim.push_right_out);
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Stays false for codes not handled here, so those messages fall through to
        // ActivityBase.handleMessage.
        boolean success = false;
        switch (msg.what) {
            case 11001:
                // Playback and bar styling change only while the activity is resumed.
                if (mIsOnResume) {
                    MineRely.pauseTTSOrAudio();
                    final NightAnimationInterface root = getNightShadowView();
                    if (root instanceof NightShadowFrameLayout) {
                        ((NightShadowFrameLayout) root).setNightModeAfterLastAdjustNavigationBar(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    }
                    // Applies the same navigation bar color value and status bar light mode false
                    // as the recommendation window's close callback, so both paths leave the bars
                    // styled alike.
                    SystemBarUtil.setNavigationBarColor(getWindow(), -15329770);
                    StatusBarHelper.setLightMode(this, false);
                    // The guide is queued only when GuideManager reports that guide_video_channel
                    // still needs showing.
                    if (GuideManager.needShowGuide("guide_video_channel"))
                        mContainer.postDelayed(guideRunnable, 300);
                }
                break;
            case 11002:
                if (mIsOnResume) {
                    MineRely.resumeTTSOrAudio();
                    StatusBarHelper.setLightMode(this, true);
                    final NightAnimationInterface root = getNightShadowView();
                    if (root instanceof NightShadowFrameLayout) {
                        SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout) root);
                    }
                }
                // Removed whether or not the activity is resumed, so a pending guide never appears
                // after 11002 arrives.
                mContainer.removeCallbacks(guideRunnable);
                break;
            case 920006:
            case 920007:
                // Both codes pass msg.arg1 to onAddShelfFinish, and 920007 also shows a failure
                // toast. If the window is absent or of another type, success stays false and the
                // superclass gets the message.
                if (mControl != null) {
                    AbsWindow window = mControl.getWindow(900000015);
                    if (window instanceof WindowVideoRecBookList) {
                        ((WindowVideoRecBookList) window).onAddShelfFinish(msg.arg1);
                        if (msg.what == 920007) {
                            PluginRely.showToast("加入书架失败");
                        }
                        success = true;
                    }
                }
                break;
            case 11003:
                // The window is built even when mControl is null, in which case it is not shown;
                // success is still set, so the superclass never receives 11003.
                AbsWindow window = new WindowVideoRecBookList(this, msg.arg1);
                if (mControl != null) {
                    mControl.show(900000015, window);
                    // When the window closes while the activity is resumed, the bar styling from
                    // message 11001 is applied again.
                    window.setListenerWindowStatus(new ListenerWindowStatus() {
                        @Override
                        public void onClosed(int type) {
                            if (mIsOnResume) {
                                SystemBarUtil.setNavigationBarColor(getWindow(), -15329770);
                                StatusBarHelper.setLightMode(ActivityContainer.this, false);
                            }
                        }

                        @Override
                        public void onOpened(int type) {

                        }
                    });
                }
                success = true;
                break;
            default:
                break;
        }
        // The superclass handler runs only when the switch above did not handle the message.
        return success || super.handleMessage(msg);
    }

    @Override
    protected boolean isEnableGuesture() {
        return mEnableGesture;
    }

    @Override
    protected boolean isSupportNight() {
        return mSupportNight;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Extras default to true when missing, so a bare intent gives a portrait, night-capable
        // screen with a finish animation.
        mFromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        mShowFinishAnim = getIntent().getBooleanExtra(EXTRA_SHOW_FINISH_ANIM, true);
        mSupportNight = getIntent().getBooleanExtra(EXTRA_FULL_SCREEN_CONTENT, true);
        mPortrait = getIntent().getBooleanExtra(EXTRA_PORTRAIT, true);
        if (!mPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mContainer = new FragmentContainerLayout(this);
        setContentView(mContainer);
        String url = getIntent().getStringExtra("url");
        // Without a url, the gesture flag keeps its default of true.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            mEnableGesture = uri.getBooleanQueryParameter("enableGesture", true);
        }
        // PluginLauncher receives the url, possibly null, and all extras. A null result leaves
        // nothing to display, so the activity finishes immediately.
        BaseFragment fragment = PluginLauncher.launch(url, getIntent().getExtras());
        if (fragment == null) {
            finish();
        } else {
            getCoverFragmentManager().startFragment(fragment, mContainer);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onCreate", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", true);
        super.onResume();
        // Forwards onResume to the recommendation window only when one of that type is registered
        // under 900000015.
        if (mControl != null) {
            AbsWindow window = mControl.getWindow(900000015);
            if (window instanceof WindowVideoRecBookList) {
                ((WindowVideoRecBookList) window).onResume();
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onResume", false);
    }

    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", true);
        super.onStart();
        mIsStopped = false;
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onStart", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ActivityContainer", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the recommendation window when it is showing and leaves the activity
        // open; default back handling runs only otherwise.
        if (mControl != null && mControl.isShowing(900000015)) {
            mControl.dissmiss(900000015);
        } else {
            super.onBackPressed();
        }
    }
}
