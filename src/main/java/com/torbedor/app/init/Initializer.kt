package com.torbedor.app.init

import android.app.Application

/**
 * One start-up step. init runs initInner once per process; initInnerTask is the part a step
 * may run off the main thread.
 */
abstract class Initializer {
    @Volatile
    private var done = false

    fun init(app: Application) {
        if (done) return
        synchronized(this) {
            if (done) return
            initInner(app)
            done = true
        }
    }

    protected abstract fun initInner(app: Application)

    protected open fun initInnerTask() {
    }
}
