/*
 * Tracks whether any activity of the app is visible, and runs foreground and background work when
 * that changes. register() builds a listener that resumes or pauses background tasks and WebView
 * timers. registerCallbacks() attaches Android activity lifecycle callbacks that count started
 * activities to decide when to call that listener. Going to the background posts cleanupTask on
 * the application handler after 8 seconds, and coming back before then removes it. The callbacks
 * also time the gap between activity events for APP.onHotLauncher, and may show an interstitial ad
 * when the TXT reader finishes.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import task.BackgroundTaskManager;
import webview.WebViewTimerManager;

/**
 * Description:管道 APP各个Activity的生命周期
 */

public class AppLifecycleMonitor {

    public static AppLifecycleMonitor instance;

    public static AppLifecycleMonitor getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleMonitor.class) {
                instance = new AppLifecycleMonitor();
            }
        }
        return instance;
    }

    /**
     * Set once the callbacks are attached; any later register or registerCallbacks call is
     * ignored, including the listener it passes.
     */
    public boolean registered = false;
    /**
     * Number of activities between onStart and onStop; the step from 0 to 1 means the app came to
     * the foreground.
     */
    public int startedCount = 0;

    public void register(Application application) {
        registerCallbacks(application, new AppStateListener() {
            @Override
            public void onForeground() {
                APP.sIsFontground = true;
                // Before the app has finished initializing, only the flag is updated.
                if (APP.isInited()) {
                    // 回到前台，取消延迟的图片缓存清理
                    IreaderApplication.getInstance().getHandler().removeCallbacks(cleanupTask);
                    BackgroundTaskManager.getInstance().onForeground();
                    if (WebViewTimerManager.hasInstance()) {
                        WebViewTimerManager.getInstance().onForeground();
                    }
                    APP.resumeWebViewTimers();
                }
            }

            @Override
            public void onBackground() {
                APP.sIsFontground = false;
                if (APP.isInited()) {
                    BackgroundTaskManager.getInstance().onBackground();
                    if (WebViewTimerManager.hasInstance()) {
                        WebViewTimerManager.getInstance().onBackground();
                    }
                    APP.pauseWebViewTimers();
                    // The image loader is trimmed only if the app stays in the background for the
                    // full 8000 ms; onForeground cancels it otherwise.
                    IreaderApplication.getInstance().getHandler().postDelayed(cleanupTask, 8000);
                    BEvent.onApplicationBackgroud();
                }
            }
        });
    }

    /**
     * 注册Activity生命周期回调，只注册一次
     */
    public void registerCallbacks(Application application, final AppStateListener listener) {
        if (registered) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Time of the most recent pause, stop or create; it starts at 0, so a resume before
            // any of those gives a distance equal to the current epoch time.
            private long lastActiveTime;

            @Override
            public void onActivityPaused(Activity activity) {
                lastActiveTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Milliseconds since the last recorded event, e.g. paused at 1000 and resumed at
                // 4000 gives 3000; abs keeps the value positive if the clock went backwards.
                long distance = Math.abs(System.currentTimeMillis() - lastActiveTime);
                APP.onHotLauncher(activity, distance);
                lastActiveTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (startedCount == 1) {
                    listener.onForeground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A WelcomeActivity whose isLauncherLaunch() is true leaves lastActiveTime at its
                // older value, so its resume measures time since the app was last active.
                if (activity instanceof WelcomeActivity) {
                    if (!((WelcomeActivity) activity).isLauncherLaunch()) {
                        lastActiveTime = System.currentTimeMillis();
                    }
                } else {
                    lastActiveTime = System.currentTimeMillis();
                }

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Fires on every stop that leaves the count at 0 or below, not only on the step
                // from 1 to 0.
                if (startedCount <= 0) {
                    listener.onBackground();
                }

                lastActiveTime = System.currentTimeMillis();

                // When the TXT reader is stopped because it is finishing and no record book is to
                // be opened, the ad layer is first asked whether the INTERSTITIAL_CLOSE_READ slot
                // may show, and the ad is shown only then.
                if (activity instanceof Activity_BookBrowser_TXT) {
                    if (activity.isFinishing() && !ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("position_id", "INTERSTITIAL_CLOSE_READ");
                        if (AdUtil.isShowInterstitialAd(adProxy, bundle)) {
                            AdUtil.showInterstitialAd(adProxy, "INTERSTITIAL_CLOSE_READ");
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        registered = true;
    }

    public Runnable cleanupTask = new Runnable() {

        @Override
        public void run() {
            // getImageLoader() may return null, in which case nothing is trimmed.
            if (VolleyLoader.getInstance().getImageLoader() != null)
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
        }
    };
}
