/*
 * Shows a small overlay window above other apps with a book cover, a continue-reading area and a
 * close icon on each side, or asks the user for the overlay permission when it is missing. All
 * state lives in the companion object. showFloat stores the ad type, position and id, then builds
 * the view through createFloatView, which reads those stored fields to choose the cover URL. Every
 * user action goes back to the caller through the lambdas passed to showFloat, labelled with a
 * fixed string such as "继续阅读", "关闭", "去开启" or "下次再说". Windows are keyed by a tag, which
 * removeWindowByTag uses to take one down.
 */
package ad.floatwindow

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.RequiresApi

import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.BitmapUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.widget.RoundImageView

import w7.GridBookShelfAdapter
import w7.StartupTaskRunner

class FloatWindowManager {

    companion object {
        const val LOG_TAG = "ad_WindowFloatManager"

        /**
         * These fields are shared by all callers and are overwritten by each showFloat call that
         * gets past its early returns. They keep their values until the next such call.
         */
        private var adType: Int? = null
        private var adPosition: Int? = null
        private var adId: String? = null

        /**
         * 初始化
         */
        fun showFloat(
            activity: Activity?,
            adType: Int,
            adPosition: Int,
            adId: String?,
            windowTag: String?,
            recordTips: () -> Unit,
            canShowTips: () -> Boolean,
            floatWindowShow: () -> Unit,
            clickWindow: (String?) -> Unit,
            permissionTipsShow: () -> Unit,
            permissionTipsClick: (String?) -> Unit,
        ) {

            // Settings.canDrawOverlays and the overlay settings screen need API 23 (M), so older
            // devices get neither a window nor a permission prompt.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            // If a window with the same tag is already showing, the call returns before the stored
            // fields are touched, so the ad on screen keeps its own type and position.
            if (ZyWindow.isShowing(windowTag)) {
                LOG.I(LOG_TAG, "AdFloatManager#showFloat   tag:$windowTag 的弹窗正在展示")
                return
            }
            if (activity == null) {
                return
            }
            // These must be set before createFloatView runs, because it reads them to fetch the
            // cover. Since showFloat always passes non-null Ints, the fallbacks in createFloatView
            // are not reached through this path.
            this.adType = adType
            this.adPosition = adPosition
            this.adId = adId
            //获取浮窗权限
            val canDrawOverlays = Settings.canDrawOverlays(activity)
            if (canDrawOverlays) {
                LOG.E(LOG_TAG, "init - 悬浮窗权限已开启")
                val view = createFloatView(activity)
                //右侧关闭icon
                val floatCloseRight = view.findViewById<ImageView>(R.id.float_close_right)
                //左侧关闭icon
                val floatCloseLeft = view.findViewById<ImageView>(R.id.float_close_left)
                // The window is built on the application instance rather than the activity. It is
                // anchored bottom-start with fixed margins and a 200 ms animation, and tagged so
                // that isShowing and removeByTag can find it.
                val window = ZyWindow.create<String>(IreaderApplication.getInstance())
                    .setContentView(view)
                    .setGravity(Gravity.START or Gravity.BOTTOM)
                    .setMarginBottom(Util.dipToPixel2(60))
                    .setTag(windowTag)
                    .setMarginStart(Util.dipToPixel2(69))
                    .setAnimDuration(200)
                val config = StartupTaskRunner(0)
                config.setDraggable(false)
                config.setCallback(object : GridBookShelfAdapter.Callback {
                    // On dismiss, both close icons are hidden and the all-round background is
                    // restored, so the view has no side-specific look until the next position
                    // change.
                    override fun onDismissed(window: ZyWindow<*>?) {
                        super.onDismissed(window)
                        floatCloseLeft?.visibility = View.INVISIBLE
                        floatCloseRight?.visibility = View.INVISIBLE
                        view.background = activity.getDrawable(R.drawable.floating_view_shaper_all)
                    }

                    override fun onShown(window: ZyWindow<*>?) {
                        super.onShown(window)
                    }

                    override fun onPositionChanged(zyWindow: ZyWindow<*>) {
                        super.onPositionChanged(zyWindow)
                        // Side 1 gets the right-hand shaper and the right close icon. Any other
                        // value, for example 0, gets the left ones. Exactly one close icon is
                        // visible after each position change.
                        if (zyWindow.layoutParams.side == 1) {
                            view.background =
                                activity.getDrawable(R.drawable.floating_view_shaper_right)
                            floatCloseRight?.visibility = View.VISIBLE
                            floatCloseLeft?.visibility = View.INVISIBLE
                        } else {
                            view.background =
                                activity.getDrawable(R.drawable.floating_view_shaper_left)
                            floatCloseLeft?.visibility = View.VISIBLE
                            floatCloseRight?.visibility = View.INVISIBLE
                        }
                    }
                })
                // Container clicks go to onContinueReadClick and each close icon goes to its own
                // handler. show() runs only after all listeners are attached.
                window.setConfig(config)
                    .setOnClickListener(R.id.float_container) { clickedWindow, v ->
                        onContinueReadClick(activity, clickWindow, clickedWindow, v)
                    }
                    .setOnClickListener(R.id.float_close_left) { clickedWindow, _ ->
                        onCloseLeftClick(clickWindow, clickedWindow)
                    }
                    .setOnClickListener(R.id.float_close_right) { clickedWindow, _ ->
                        onCloseRightClick(clickWindow, clickedWindow)
                    }
                    .show()
                // This is reached only on the permission-granted path, right after show().
                floatWindowShow.invoke()
            } else {
                LOG.E(LOG_TAG, "init - 无悬浮窗权限，需要授权")
                // 如果权限没有开启，弹出对话框提示用户开启权限
                if (canShowTips.invoke()) {
                    showPermissionDialog(activity, recordTips, permissionTipsShow, permissionTipsClick)
                }
            }
        }

        /**
         * 创建浮窗View
         */
        private fun createFloatView(activity: Activity): View {
            val layoutInflater = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    as LayoutInflater
            val inflate = layoutInflater.inflate(R.layout.floating_ad_view, null)
            //获取封面控件
            val img = inflate.findViewById<RoundImageView>(R.id.float_img)
            img?.setCornerRadius(Util.dipToPixel2(2))
            //获取封面地址
            val url = BookshelfSyncManager.getCoverUrl(adType ?: 1, adPosition ?: 0)
            LOG.I(LOG_TAG, "AdFloatManager#createFloatView   url:$url")
            //展示封面
            PluginRely.loadImage(
                url,
                object : ZyImageLoaderListener {
                    // On a load error, the bundled default cover is decoded and shown instead.
                    override fun onError(e: Exception?, url: String?, load: Drawable?) {
                        LOG.E(LOG_TAG, "AdFloatManager#createFloatView#onError   exception:$e")
                        // 设置failBmp
                        img?.setImageBitmap(
                            BitmapFactory.decodeResource(
                                activity.resources,
                                R.drawable.cover_default
                            )
                        )
                    }

                    override fun onResponse(bitmap: Bitmap?, url: String?, isCache: Boolean) {
                        LOG.I(LOG_TAG, "AdFloatManager#createFloatView#onResponse   bitmap:$bitmap")
                        // A null bitmap also falls back to the default cover. Separately, any
                        // bitmap that BitmapUtil does not flag as invalid replaces what is shown.
                        if (null == bitmap) {
                            //如果加载到null 设置为默认图片
                            img?.setImageBitmap(
                                BitmapFactory.decodeResource(
                                    activity.resources,
                                    R.drawable.cover_default
                                )
                            )
                        }
                        if (!BitmapUtil.isInvalid(bitmap)) {
                            img?.setImageBitmap(
                                bitmap
                            )
                        }
                    }
                },
                Util.dipToPixel2(24),
                Util.dipToPixel2(32),
                Bitmap.Config.ARGB_8888
            )
            // A click on the root view only logs and tracks the click. The continue-reading action
            // comes from the float_container listener attached through the window.
            inflate.setOnClickListener {
                onFloatViewClick(it)
            }
            return inflate
        }

        /**
         * 浮窗被点击，打印日志并上报点击埋点
         */
        @SensorsDataInstrumented
        private fun onFloatViewClick(view: View?) {
            LOG.E(LOG_TAG, "setOnClickListener - 浮窗被点击")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * 继续阅读按钮被点击 ，把 APP 所在的 Task 切换到前台进行展示，上报埋点，关闭浮窗
         */
        private fun onContinueReadClick(
            activity: Activity?,
            clickWindow: (String?) -> Unit,
            window: ZyWindow<*>?,
            v: View?
        ) {
            // The app task is brought forward first, then the caller is told, and then the window
            // closes. This means the caller's callback runs while the window is still open.
            moveTaskToFront(activity)
            clickWindow.invoke("继续阅读")
            window?.close()
        }

        /**
         * 左侧关闭按钮被点击
         */
        private fun onCloseLeftClick(
            clickWindow: (String?) -> Unit,
            window: ZyWindow<*>?
        ) {
            // Both close handlers close the window first and then report "关闭". The left and right
            // versions behave the same; only the icon visible for the current side can be tapped.
            window?.close()
            clickWindow.invoke("关闭")
        }

        /**
         * 右侧关闭按钮被点击
         */
        private fun onCloseRightClick(
            clickWindow: (String?) -> Unit,
            window: ZyWindow<*>?
        ) {
            window?.close()
            clickWindow.invoke("关闭")
        }


        /**
         * 把 APP 所在的 Task 切换到前台进行展示
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun moveTaskToFront(activity: Activity?) {
            if (activity == null) return
            val mActivityManager =
                activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appTasks = mActivityManager.appTasks
            // Only the first task whose base activity package equals DeviceInfor.getAppId() is
            // moved to the front. If no task matches, nothing changes.
            for (task in appTasks) {
                @Suppress("SPELL_CHECKING_INSPECTION") val baseActivity =
                    task.taskInfo.baseActivity
                if (baseActivity?.packageName == DeviceInfor.getAppId()) {
                    task.moveToFront()
                    break
                }
            }
        }


        /**
         * 弹出对话窗口 提示用户开启权限，用户选择去开启， 跳转到系统设置，记录一下统计埋点
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun showPermissionDialog(
            activity: Activity?,
            recordTips: () -> Unit,
            permissionTipsShow: () -> Unit,
            permissionTipsClick: (String?) -> Unit
        ) {
            if (activity == null) return
            // This requires the activity to be an ActivityBase; any other Activity throws
            // ClassCastException here.
            val alertDialogController = (activity as ActivityBase).alertDialogController
            // The result listener is registered before the dialog is shown, so the user's choice
            // is routed to onPermissionDialogResult.
            alertDialogController.setListenerResult { msgType, params ->
                onPermissionDialogResult(activity, permissionTipsClick, msgType, params)
            }
            alertDialogController.showBaseContentDialog(
                activity,
                "开启悬浮窗权限",
                "是否要开启得间免费小说的悬浮窗权限,开启后因广告跳出阅读可通过悬浮窗快速返回",
                "下次再说",
                "去开启", true, true, false
            )
            // Both callbacks fire as soon as the dialog is shown, before the user answers it.
            recordTips.invoke()
            permissionTipsShow.invoke()
        }

        /**
         * 权限弹洗框点击
         * 如果是 跳转到系统设置开启权限，记录一下统计埋点
         * 如果是 用户拒绝开启权限，记录一下统计埋点
         */
        private fun onPermissionDialogResult(
            activity: Activity?,
            permissionTipsClick: (String?) -> Unit,
            msgType: Int,
            params: Any?
        ) {
            // 11：用户选择去开启
            if (msgType == 11) {
                // msgType 11 opens the system overlay-permission screen for this package through a
                // "package:<name>" URI and reports "去开启". Every other msgType is reported as
                // "下次再说". The permission is not rechecked here; it is checked again only on a
                // later showFloat call.
                val base = activity as ActivityBase
                base.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${base.packageName}")
                    )
                )
                permissionTipsClick.invoke("去开启")
            } else {
                permissionTipsClick.invoke("下次再说")
            }
        }

        /**
         * 移除对应外层传递的 window tag
         */
        fun removeWindowByTag(windowTag: String?) {
            // A null tag is ignored, so no window is removed.
            if (windowTag != null) {
                ZyWindow.removeByTag(windowTag)
            }
        }
    }

}
