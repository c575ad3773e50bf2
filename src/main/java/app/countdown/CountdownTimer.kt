/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed. Each tick stores the
 * time left, and start() builds a new timer from that stored value rather than from totalMillis.
 * Tick and finish events reach the single registered listener through a Handler on the main
 * looper. reset() only rewinds the stored value, so it takes effect on the next start().
 */
package app.countdown

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

class CountdownTimer(private val totalMillis: Long, private val intervalMillis: Long) {

    /**
     * This changes when a tick fires and drops to 0 when the timer finishes, so it is accurate to
     * one intervalMillis.
     */
    private var remainingMillis: Long = totalMillis
    private var timer: CountDownTimer? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: TickListener? = null

    interface TickListener {
        fun onTick(millisUntilFinished: Long) {}
        fun onFinish() {}
    }

    open class TickListenerAdapter : TickListener {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {}
    }

    // 剩余时间
    val remaining: Long get() = remainingMillis

    // 重置到初始值
    fun reset() { remainingMillis = totalMillis }

    fun setListener(listener: TickListener) { this.listener = listener }

    // 启动倒计时
    fun start() {
        // Stops any earlier timer first, so repeated start() calls never leave two timers ticking.
        timer?.cancel()
        timer = object : CountDownTimer(remainingMillis, intervalMillis) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                listener?.let { cb ->
                    mainHandler.post { cb.onTick(millisUntilFinished) }
                }
            }
            override fun onFinish() {
                remainingMillis = 0L
                listener?.let { cb ->
                    mainHandler.post { cb.onFinish() }
                }
            }
        }
        timer?.start()
    }

    /**
     * Keeps remainingMillis, so a later start() resumes from the last tick.
     */
    fun cancel() { timer?.cancel() }
}
