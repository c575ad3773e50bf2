package app.zalvirel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

/**
 * A bar laid over a page: attach() puts the view from createView() into a container, hidden;
 * show() brings it up (and hides it again after duration ms when duration > 0), dismiss() hides it.
 * The bar listener gets the bar's view each time the bar comes up, so the owner can bind it.
 */
abstract class ZalviRel(context: Context, private val duration: Long = -1) {

    interface VisibilityListener {
        fun onShow()
        fun onHide()
    }

    private var barView: View? = null
    private var barListener: ((View) -> Unit)? = null
    private var visibilityListener: VisibilityListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val autoDismiss = Runnable { dismiss() }

    abstract fun createView(): View

    fun setOnBarClickListener(listener: (View) -> Unit) {
        barListener = listener
    }

    fun setVisibilityListener(listener: VisibilityListener) {
        visibilityListener = listener
    }

    fun attach(parent: ViewGroup, params: ViewGroup.LayoutParams) {
        val view = barView ?: createView().also { barView = it }
        (view.parent as? ViewGroup)?.removeView(view)
        view.visibility = View.GONE
        parent.addView(view, params)
    }

    fun show() {
        val view = barView ?: return
        if (isShowing()) return
        view.visibility = View.VISIBLE
        barListener?.invoke(view)
        visibilityListener?.onShow()
        if (duration > 0) {
            handler.removeCallbacks(autoDismiss)
            handler.postDelayed(autoDismiss, duration)
        }
    }

    fun dismiss() {
        handler.removeCallbacks(autoDismiss)
        val view = barView ?: return
        if (!isShowing()) return
        view.visibility = View.GONE
        visibilityListener?.onHide()
    }

    fun isShowing(): Boolean {
        return barView?.visibility == View.VISIBLE
    }
}
