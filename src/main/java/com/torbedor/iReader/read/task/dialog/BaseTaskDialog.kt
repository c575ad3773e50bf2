/*
 * Builds a dialog that can't be cancelled from one inflated layout, exposes its views to
 * subclasses, and runs a pulsing scale loop on an image. The two animators hand off to each other:
 * showAnimator shrinks the image from 1.0 to 0.9, then hideAnimator grows it back, and each starts
 * the other when it ends without being cancelled. Nothing here starts the loop; a subclass calls
 * showAnimator.start(). show() reports exposure through the overridable reportShow(). dismiss()
 * cancels both animators so the loop stops with the dialog.
 */
package com.torbedor.iReader.read.task.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.tools.Util

open class BaseTaskDialog(context: Context) :
    Dialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage) {

    /**
     * Inflated with no parent. Every view below is looked up from it while the dialog is built, so
     * a missing id throws at once through !!.
     */
    val contentView: View = View.inflate(context, R.layout.dialog_thirty_task_cash, null)
    val contentLayout: NightShadowRelativeLayout =
        contentView.findViewById(R.id.Id_withdraw_content_layout_thirty)!!
    val titleView: TextView = contentView.findViewById(R.id.Id_withdraw_title_thirty)!!
    val coinCountView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_count)!!
    val coinUnitView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_unit)!!
    val coinTagView: TextView = contentView.findViewById(R.id.Id_withdraw_coin_tag)!!
    val title2View: TextView = contentView.findViewById(R.id.Id_withdraw_title_thirty_2)!!
    val content2View: TextView = contentView.findViewById(R.id.Id_withdraw_content_thirty_2)!!
    private val animImageView: ImageView = contentView.findViewById(R.id.Id_withdraw_anim_iv_thirty)!!
    val closeView: ImageView = contentView.findViewById(R.id.Id_withdraw_close)!!

    // 用到时才初始化
    val showAnimator: ValueAnimator by lazy { createAnimator() }
    val hideAnimator: ValueAnimator by lazy { createAnimator() }

    /**
     * Both animators come from here: 400 ms over a fraction from 0 to 1 with ease-in-out. The
     * update listeners turn that fraction into a scale.
     */
    private fun createAnimator(): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 400L
        interpolator = AccelerateDecelerateInterpolator()
    }

    init {
        contentLayout.setCorners(Util.dipToPixel4(12f), 15)
        contentLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty)

        // Sets the pivot to 54dp on both axes, so the pulse scales around that point and not the
        // view's default centre.
        animImageView.pivotX = Util.dipToPixel(context, 54).toFloat()
        animImageView.pivotY = Util.dipToPixel(context, 54).toFloat()

        // 缩小和放大两个动画交替循环播放
        showAnimator.addUpdateListener {
            // Fraction 0 gives 1.0, 0.5 gives 0.95 and 1 gives 0.9, so the image shrinks by 10%.
            val value = 1 - (it.animatedValue as Float) * 0.1F
            animImageView.scaleX = value
            animImageView.scaleY = value
        }
        showAnimator.addListener(object : AnimatorListenerAdapter() {
            // cancel() fires onAnimationCancel and then onAnimationEnd. This flag stops that end
            // from chaining to the other animator. onAnimationStart resets it so the loop can run
            // again after a restart.
            private var canceled = false
            override fun onAnimationStart(animation: Animator) {
                canceled = false
            }
            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation, isReverse)
                // Each animator starts the other when it ends uncancelled, so the shrink-grow loop
                // runs until dismiss() cancels it.
                if (!canceled) hideAnimator.start()
            }
        })
        hideAnimator.addUpdateListener {
            // Fraction 0 gives 0.9 and 1 gives 1.0. It starts exactly where the shrink ended, so
            // the loop has no jump.
            val value = (it.animatedValue as Float) * 0.1F + 0.9F
            animImageView.scaleX = value
            animImageView.scaleY = value
        }
        hideAnimator.addListener(object : AnimatorListenerAdapter() {
            private var canceled = false
            override fun onAnimationStart(animation: Animator) {
                canceled = false
            }
            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation, isReverse)
                if (!canceled) showAnimator.start()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)

        // Back and outside taps don't close the dialog, so it goes away only through dismiss().
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * Both hooks default to the empty track methods below. Subclasses override either layer.
     */
    open fun reportShow() = trackExposure()
    open fun reportClick(btn: String) = trackClick(btn)

    // The names ThirtyTaskDialog (Java) uses for the same views and reports.
    fun getNewUserHeaderView(): TextView = titleView
    fun getAmountView(): TextView = coinCountView
    fun getAmountUnitView(): TextView = coinUnitView
    fun getNewUserTipView(): TextView = coinTagView
    fun getAppNameView(): TextView = title2View
    fun getDefaultTipView(): TextView = content2View
    fun getOpenView(): View = contentLayout
    fun getShowAnimation(): ValueAnimator = showAnimator
    open fun trackExposure() {}
    open fun trackClick(position: String) {}

    /**
     * Exposure is reported after the window is shown.
     */
    override fun show() {
        super.show()
        reportShow()
    }

    /**
     * Both animators are cancelled before super.dismiss(). Their canceled flags then stop the end
     * callbacks from restarting each other.
     */
    override fun dismiss() {
        showAnimator.cancel()
        hideAnimator.cancel()
        super.dismiss()
    }
}
