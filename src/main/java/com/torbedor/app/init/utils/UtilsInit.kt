/*
 * Startup routine that fills APPUtil's build fields, then sets up the main-thread handler, the
 * shared context, the storage path, log forwarding and activity lifecycle tracking, and finally
 * starts initInnerTask in a background IO coroutine. Every step up to the launch runs in
 * initInner's order on the calling thread; only initInnerTask runs asynchronously.
 */
package com.torbedor.app.init.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.torbedor.app.host.api.host
import com.torbedor.app.init.Initializer
import com.torbedor.utils.APPUtil
import com.torbedor.utils.AppLifecycleManager
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.PATH
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UtilsInit : Initializer() {
    override fun initInner(app: Application) {
        //commlib init
        initBuildConfig()
        // Handler bound to the main looper, so work posted through HandlerUtil runs on the UI
        // thread whichever thread calls initInner.
        HandlerUtil.setCurrentHandler(Handler(Looper.getMainLooper()))
        ContextUtils.init(app)
        // Set before PATH.init so that initialisation uses this folder name.
        PATH.FOLDER_NAME = "iReader"
        PATH.init()
        initLog()
        initAppLifecycle(app)

        // A fresh scope not tied to any lifecycle; initInner returns without waiting, so
        // initInnerTask's work may still be running after the first activity starts.
        CoroutineScope(Dispatchers.IO).launch {
            initInnerTask()
        }
    }

    private fun initAppLifecycle(app: Application) {
        AppLifecycleManager.getInstance().init(app)
        app.registerActivityLifecycleCallbacks(pageInit)
    }

    /**
     * One-shot callback: when the first activity is created it unregisters itself and nulls this
     * field so the object can be released, and later activities never reach it.
     */
    private var pageInit: Application.ActivityLifecycleCallbacks? =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                //清除页面初始化逻辑
                ContextUtils.getContext().unregisterActivityLifecycleCallbacks(this)
                pageInit = null
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        }

    private fun initLog() {
        LOG.init(false)
        // Forwards each entry to the iReader tools monitor with the same level, except that DEBUG
        // and ERROR both arrive as DEBUG; any other level is dropped.
        LOG.setLogMonitor { tag, text, level ->
            when (level) {
                LOG.LEVEL.DEBUG, LOG.LEVEL.ERROR -> {
                    com.torbedor.iReader.tools.LOG.monitorLog(
                        tag,
                        text,
                        com.torbedor.iReader.tools.LOG.LEVEL.DEBUG
                    )
                }
                LOG.LEVEL.VERBOSE -> {
                    com.torbedor.iReader.tools.LOG.monitorLog(
                        tag,
                        text,
                        com.torbedor.iReader.tools.LOG.LEVEL.VERBOSE
                    )
                }
                LOG.LEVEL.INFO -> {
                    com.torbedor.iReader.tools.LOG.monitorLog(
                        tag,
                        text,
                        com.torbedor.iReader.tools.LOG.LEVEL.INFO
                    )
                }
                LOG.LEVEL.WARN -> {
                    com.torbedor.iReader.tools.LOG.monitorLog(
                        tag,
                        text,
                        com.torbedor.iReader.tools.LOG.LEVEL.WARN
                    )
                }
                else -> {
                }
            }

        }
    }

    /**
     * The version literals here repeat those in Host's getVersionCode and getVersionName;
     * Host.updateUrlParams reads VERSION_CODE and INNER_VERSION_CODE, so this must run before URL
     * params are built.
     */
    private fun initBuildConfig() {
        APPUtil.APPLICATION_ID = "com.vellelor.iReader.dj.speed"
        APPUtil.VERSION_CODE = 25252456
        APPUtil.VERSION_NAME = "5.7.0.4"
        APPUtil.IS_DEBUG = false
        val currentHost = host()
        APPUtil.CUSTOMER_ID = currentHost.channelId
        APPUtil.INNER_VERSION_CODE = currentHost.getInnerVersion().toString()
        APPUtil.IS_DG_CONFIG = true
    }
}
