/*
 * Application subclass that sets up each process and routes resources, class loading, preferences,
 * services and activity launches through replaceable hooks. attachBaseContext records the start
 * time, makes the base Resources current, resolves the process name, and runs MMKV setup,
 * HotfixInjector and AppInitHelper.onAttach. onCreate captures the main thread and handler, runs
 * Umeng preInit and helper setup, and adds float-view, startup-task and optimizer setup only in
 * the speed process. getResources, getAssets, getTheme and onConfigurationChanged follow the
 * static current Resources, which setCurrentResources replaces whole; getClassLoader prefers
 * hotClassLoader when set.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.multidex.MultiDexApplication;

import app.classloader.ClassLoaderContext;

import com.android.internal.util.SpBlockedOpt;
import com.android.internal.util.fixOrientationHook.ActivityOnCreateHookHelper;
import com.bumptech.glide.Glide;
import com.bytedance.apm.agent.v2.instrumentation.AppAgent;
import com.vellelor.iReader.ui.activity.ShowAdActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.dj.api.api.IMgr;
import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.torbedor.app.init.utils.UtilsInit;
import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.api.CoreClass;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.hotfix.HotfixInjector;
import com.torbedor.iReader.hotfix.ReflectUtil;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.exception.ExceptionInterceptor;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.service.PluginServiceProxy;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import optimize.ResourceOptimizer;
import prefs.MmkvManager;
import prefs.PrefsMigrator;

@SuppressLint("核心类") // 标记该类不可被混淆
@CoreClass
public class IreaderApplication extends MultiDexApplication {
    private static final List<String> specialDeviceModels = Arrays.asList("oppo","meizu", "pbam00", "pbbm30","pbat00","pdbm00","jlh-an00");

    /**
     * Wall-clock millisecond marks read through the static getters; of these, this class assigns
     * only attachStartMillis.
     */
    public static long attachStartMillis;
    public static long attachEndMillis;
    public static long createStartMillis;
    public static long createEndMillis;
    public static long resumeMillis;
    /**
     * Static and resolved only while it is still null, so the lookup runs once per process; a name
     * that cannot be resolved is stored as the text "null".
     */
    public static String processName;
    public static boolean appCreated;
    /**
     * True only when the resolved process name equals the fixed speed-process name; onCreate uses
     * it to gate the extra setup.
     */
    public static boolean isSpeedProcess;

    /**
     * Captured in onCreate; before that, isMainThread and runOnMainThread compare against null.
     */
    private static Thread mainThread;
    protected static IreaderApplication instance;

    /**
     * The base context's own Resources, kept so that onConfigurationChanged can copy their
     * configuration into a replacement set.
     */
    public volatile Resources appResources;
    /**
     * When this is non-null, getClassLoader returns it instead of the default loader.
     */
    public volatile ClassLoader hotClassLoader = null;
    public Handler mainHandler;

    private String cachedValue;
    private long timestamp;

    public Handler workHandler;
    /**
     * The Resources currently served by getResources, getAssets and getTheme; it is read and
     * written only through the class-synchronized accessors.
     */
    private static volatile Resources sResources;

    private AppInitHelper appHelper = null;
    private ClassLoaderContext sdkManager = null;
    private StartupTaskRunner startupTasks = new StartupTaskRunner();

    /**
     * The Resources the theme was last reset for; getTheme compares it by reference to detect a
     * replacement.
     */
    public Resources themeResources = null;
    /**
     * Holds one SharedPreferences per name, so the MMKV migration check runs only on the first
     * lookup of each name.
     */
    private final ConcurrentHashMap<String, SharedPreferences> sharedPrefsCache = new ConcurrentHashMap<>();

    public IreaderApplication() {
        super();
        AppAgent.onTrace("<init>", true);
        AppAgent.onTrace("<init>", false);
    }

    /**
     * MMKV loads its native libraries through ReLinker via the LibLoader callback. MmkvManager is
     * initialized only after MMKV.initialize has set the root directory that getSharedPreferences
     * later checks.
     */
    private void initMmkv() {
        MMKV.initialize(this, PATH.mmkv_path, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(IreaderApplication.this, libName);
            }
        });
        MmkvManager.getInstance().init();
    }

    /**
     * Sets ActivityThread's mHiddenApiWarningShown to true on the current ActivityThread by
     * reflection. Each block has its own try, so a failure in the first block does not stop the
     * second.
     */
    private void disableHiddenApiWarning() {
        try {
            Class c_PackageParser$Package = Class.forName("android.content.pm.PackageParser$Package");
            Constructor c_PackageParser$Package$init = c_PackageParser$Package.getDeclaredConstructor(String.class);
            c_PackageParser$Package$init.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class c_ActivityThread = Class.forName("android.app.ActivityThread");
            Method m_currentActivityThread = c_ActivityThread.getDeclaredMethod("currentActivityThread");
            m_currentActivityThread.setAccessible(true);
            Object currentActivityThread = m_currentActivityThread.invoke(null);
            Field f_mHiddenApiWarningShown = c_ActivityThread.getDeclaredField("mHiddenApiWarningShown");
            f_mHiddenApiWarningShown.setAccessible(true);
            f_mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static long getAttachStartMillis() {
        return attachStartMillis;
    }

    public static long getAttachEndMillis() {
        return attachEndMillis;
    }

    /**
     * Tries three sources in turn: Application.getProcessName on API 28 and above, then
     * ActivityThread.currentProcessName by reflection, then a scan of running processes for this
     * pid. If all three yield nothing, it returns the text "null", so callers never get a null
     * reference.
     */
    private static String currentProcessName(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= 28)
            processName = Application.getProcessName();
        if (TextUtils.isEmpty(processName)) {
            // Using reflection since ActivityThread is an internal API
            try {
                Class activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
                Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
                getProcessName.setAccessible(true);
                Object returnObj = getProcessName.invoke(null);
                if (returnObj instanceof String)
                    processName = (String) returnObj;
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid)
                    processName = process.processName;
            }
        }
        return TextUtils.isEmpty(processName) ? "null" : processName;
    }

    /**
     * Returns the first space-separated token of Build.MODEL; for example, "ABC 123" gives "ABC".
     * If splitting throws, it returns the empty default.
     */
    private String getModelBrand() {
        try {
            return Build.MODEL.split(" ", -1)[0];
        } catch (Throwable e) {
            return "";
        }
    }

    public static long getCreateStartMillis() {
        return createStartMillis;
    }

    public static IreaderApplication getInstance() {
        return instance;
    }

    public synchronized static Resources getCurrentResources() {
        return sResources;
    }

    public static long getCreateEndMillis() {
        return createEndMillis;
    }

    public static long getResumeMillis() {
        return resumeMillis;
    }

    /**
     * Compares by reference against the thread captured in onCreate.
     */
    public static boolean isMainThread(Thread thread) {
        return mainThread == thread;
    }

    //全量替换
    public synchronized static void setCurrentResources(Resources resources) {
        sResources = resources;
    }

    @Override
    protected void attachBaseContext(Context base) {
        AppAgent.onTrace("attachBaseContext", true);
        attachStartMillis = System.currentTimeMillis();
        super.attachBaseContext(base);
        // the app's own Resources, until a full replacement is set
        appResources = base.getResources();
        setCurrentResources(appResources);
        sdkManager = new ClassLoaderContext(this);
        APP.attachApplicationTime = System.currentTimeMillis();
        IMgr.Companion.setMgr(ApiMgr.INSTANCE);
        // processName is static, so any later attach in the same process keeps the first result
        // and the isSpeedProcess value set with it.
        if (processName == null) {
            processName = IreaderApplication.currentProcessName(base);
            isSpeedProcess = "com.vellelor.iReader.dj.speed".equals(processName);
        }
        // Runs only on API 29 and above, with the resolved process name passed along.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            APP.initWebViewThread(processName);
        }
        // instance is published before MMKV setup, HotfixInjector and AppInitHelper.onAttach run,
        // so getInstance already returns this object while they execute.
        instance = this;
        initMmkv();
        HotfixInjector.inject(this);
        AppInitHelper.onAttach(this);
        AppAgent.onTrace("attachBaseContext", false);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Each bind, start and stop goes through PluginServiceProxy.wrap, so service intents are
        // rewritten in one place before they reach the platform.
        return super.bindService(PluginServiceProxy.wrap(this, service), conn, flags);
    }

    public Context getHelperContext() {
        return appHelper;
    }

    /**
     * Reads the mApkAssets field of the asset manager, which comes from the current Resources
     * because getAssets is overridden, and formats it. On any failure it returns the stack-trace
     * text instead of throwing.
     */
    public String dumpApkAssets() {
        AssetManager asset = this.getAssets();
        try {
            Object mApkAssets = Util.getField(asset, "mApkAssets");
            return Arrays.toString((Object[]) mApkAssets);
        } catch (Throwable e) {
            return Log.getStackTraceString(e);
        }
    }

    @Override
    public AssetManager getAssets() {
        if (null != getCurrentResources()) {
            return getCurrentResources().getAssets();
        }
        return super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        if (null != hotClassLoader) {
            return hotClassLoader;
        }
        return super.getClassLoader();
    }

    /**
     * When the base context holds a different Resources object than the current set, the current
     * set is written into its mResources, so lookups made through the base context match as well.
     * If no current set exists, a custom crash is reported through CrashHandler before falling
     * back to the base Resources.
     */
    @Override
    public Resources getResources() {
        if (null != getCurrentResources()) {
            //替换
            if (super.getResources() != getCurrentResources()) {
                //更新 替换系统的Resource
                ReflectUtil.setField(getBaseContext(), "mResources", getCurrentResources());
            }
            return getCurrentResources();
        }
        CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
        return super.getResources();
    }


    /**
     * Caching and migration happen only when MMKV has a root directory and MmkvManager is enabled.
     * On the first lookup of a name, the instance is cached and, if shouldMigrate agrees, its
     * contents are migrated through a PrefsMigrator that is cleared afterwards. An empty name
     * skips the cache and falls through to a plain platform lookup, and so does any Throwable.
     */
    @Override
    public SharedPreferences getSharedPreferences(final String name, final int mode) {
        try {
            if (!TextUtils.isEmpty(MMKV.getRootDir()) && MmkvManager.getInstance().isEnabled()) {
                if (sharedPrefsCache.containsKey(name)) {
                    return sharedPrefsCache.get(name);
                }

                SharedPreferences sp = super.getSharedPreferences(name, mode);
                if (!TextUtils.isEmpty(name)) {
                    sharedPrefsCache.put(name, sp);
                    if (MmkvManager.getInstance().shouldMigrate(name)) {
                        final PrefsMigrator migrator = new PrefsMigrator(name);
                        MmkvManager.getInstance().migrate(name, migrator, sp);
                        migrator.clear();
                    }
                    return sp;
                }
            }
        } catch (final Throwable e) {
            // if any error occured, just fall back to android SP
            e.printStackTrace();
        }
        return super.getSharedPreferences(name, mode);
    }

    /**
     * LayoutInflater instances have their mContext set to this Application by reflection before
     * being returned. For every other service, an exception from the platform becomes a null
     * result.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // 将系统 LayoutInflater 的 mContext 指向 Application
            LayoutInflater lf = (LayoutInflater) super.getSystemService(name);
            lf.cloneInContext(this);
            ReflectUtil.setField(lf, "mContext", this);
            return lf;
        }
        try {
            return super.getSystemService(name);
        } catch (Throwable e) {
        }
        return null;
    }

    // Resource 变化时，同步替换 base Context 与 Application 的 mResources，并重置 mTheme
    @Override
    public Resources.Theme getTheme() {
        // Locking on this keeps the field rewrites of concurrent callers from interleaving.
        synchronized (this) {
            final Resources nowResources = getResources();
            if (null != nowResources) {
                // A call to setCurrentResources makes this reference test fail once. The base
                // context's and this object's mResources are then rewritten, and nulling the base
                // context's mTheme lets its getTheme create a theme from the new set.
                if (themeResources != nowResources) {
                    themeResources = nowResources;
                    AppInitHelper.setField(getBaseContext(), "mResources", nowResources);
                    AppInitHelper.setField(getBaseContext(), "mTheme", null);
                    AppInitHelper.setField(this, "mResources", nowResources);
                    ReflectUtil.setField(this, "mTheme", null);
                }
                return super.getTheme();
            }
            return super.getTheme();
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // Callers use these names for the main handler and runOnMainThread.
    public Handler getHandler() {
        return mainHandler;
    }

    public Context getAppContext() {
        return this;
    }

    /**
     * Runs the runnable inline when called on the main thread; otherwise it posts it.
     */
    public final void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /**
     * Always posts, even on the main thread, so the runnable runs after the current message;
     * mainHandler exists only from onCreate on.
     */
    public final void postOnUiThread(Runnable runnable) {
        if (runnable != null)
            mainHandler.post(runnable);
    }

    public ClassLoaderContext getSdkManager() {
        return sdkManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when a replacement set is current: that set receives the configuration and
        // display metrics of appResources.
        if (null != getCurrentResources() && null != appResources && getCurrentResources() != appResources) {
            getCurrentResources().updateConfiguration(appResources.getConfiguration(), appResources.getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        AppAgent.onTrace("onCreate", true);
        super.onCreate();

        APP.mCalledOnCreate = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Loaded through ReLinker on API 28 and above. On failure, CrashHandler is
                // initialized inside the catch before the failure is reported through it.
                ReLinker.loadLibrary(this, "msaoaidsec");
            }
        } catch (Throwable e) {
            CrashHandler.getInstance().init(this, false);
            CrashHandler.throwCustomCrash("DJ_CRASH_load OAID", e);
            e.printStackTrace();
        }

        appHelper = new AppInitHelper(this);
        // onCreate runs on the main thread, so this thread becomes the reference for isMainThread
        // and runOnMainThread, and the no-argument Handler binds to its Looper.
        mainThread = Thread.currentThread();
        mainHandler = new Handler();
        // 标识app已经创建
        appCreated = true;

        // Attempted on every start; it does nothing until privacy is agreed.
        UmengHelper.preInit(this);
        AppInitHelper.onAppCreate(this);
        UtilsInit.INSTANCE.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            disableHiddenApiWarning();
        }

        // RxJava errors that have no subscriber to receive them are logged here instead of going
        // to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(e -> LOG.E("RxJavaPlugins", "exception handler: " + e));

        if (isSpeedProcess) {
            // 注册tts悬浮窗监听
            FloatViewManager.FloatViewConfigBuilder builder = new FloatViewManager.FloatViewConfigBuilder();
            // The TTS float view stays hidden on these activities and on fragments with the listed
            // names.
            builder.ignoreActivities(Activity_BookBrowser_TXT.class,
                            ActivityCartoon.class,
                            AuthorActivity.class,
                            ShowAdActivity.class,
                            WelcomeActivity.class,
                            LoginActivity.class,
                            ActivityReFee.class,
                            ActivityFee.class)
                    .ignoreFragments("TTSPlayerFragment", "NewPlayerFragment", "VideoChannelFragment")
                    .enable(true)
                    .build();
            FloatViewManager.getInstance().setConfig(builder);

            startupTasks.start();

            ResourceOptimizer.init(this);
            ActivityOnCreateHookHelper.work();

            SpBlockedOpt.builder(this)
                    .build()
                    .work();
        }

        AppAgent.onTrace("onCreate", false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // At TRIM_MEMORY_UI_HIDDEN, Glide's memory cache is cleared in full before the level
            // is forwarded; exceptions from Glide are only logged.
            if(level == TRIM_MEMORY_UI_HIDDEN) {
                Glide.get(this).clearMemory();
            }
            Glide.get(this).onTrimMemory(level);
        } catch (Exception e){
            LOG.e(e);
        }
    }

    public final void runOnMainThread(Runnable runnable) {
        if (runnable == null)
            return;

        // True off the main thread, in which case the runnable is posted to mainHandler; on the
        // main thread it runs synchronously.
        final boolean runOnMainThread = (Thread.currentThread() != mainThread);
        if (runOnMainThread)
            mainHandler.post(runnable);
        else
            runnable.run();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // A separate intent, carrying the caller's extras, whether a component was set, and the
        // action "startActivity", is broadcast through ActionManager; the caller's intent is
        // launched unchanged.
        Intent intentTemp = new Intent();
        intentTemp.putExtras(intent);
        intentTemp.putExtra("hasComponent", intent.getComponent() != null);
        intentTemp.setAction("startActivity");
        ActionManager.sendBroadcast(intentTemp);
        super.startActivity(intent, options);
    }

    @Override
    public ComponentName startService(Intent service) {
        // A null intent returns null without touching the proxy.
        if (null == service) {
            return null;
        }

        try {
            return super.startService(PluginServiceProxy.wrap(this, service));
        } catch (Exception e) {
            // If starting fails, the caller gets the intent's own component instead of the
            // exception.
            return service.getComponent();
        }
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(PluginServiceProxy.wrap(this, name));
    }

    @Override
    public void startActivity(Intent intent) {
        Intent intentTemp = new Intent();
        intentTemp.putExtras(intent);
        intentTemp.putExtra("hasComponent", intent.getComponent() != null);
        intentTemp.setAction("startActivity");
        ActionManager.sendBroadcast(intentTemp);
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            // Example: a launch from this Application context without FLAG_ACTIVITY_NEW_TASK fails
            // with a message naming that flag. The flag is then added to the caller's intent and
            // the launch is tried once more.
            if (e.getMessage() != null && e.getMessage().contains("FLAG_ACTIVITY_NEW_TASK")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    super.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Every failure, retried or not, is then passed to AdUtil and ExceptionInterceptor; if
            // either of them throws, the original exception is rethrown instead.
            try {
                AdUtil.throwActivityNotFoundExceptionOnUM(e);
                ExceptionInterceptor.INSTANCE.handleException(e);
            } catch (Throwable e1) {
                throw e;
            }
        }
    }

    /** When the process started (ms), as PluginRely records it. */
    public static long getLaunchTime() {
        return com.torbedor.iReader.plugin.PluginRely.getLaunTime();
    }
}
