/*
 * Trace events report through one shared Reporter held in the companion; until a reporter is
 * registered, each report goes to CompensationLogic instead.
 */
package com.torbedor.app.tech.trace.api

/**
 * 全链追踪埋点，事件基类
 */
abstract class TraceEvent(@Transient val eventName: String) {

    fun report(immediate: Boolean = false) {
        val r = reporter
        if (r != null) {
            r.onReport(this, immediate)
        } else {
            // 未注册上报器时交由补偿逻辑处理
            CompensationLogic.compensate(this)
        }
    }

    interface Reporter {
        fun onReport(event: TraceEvent, immediate: Boolean)
    }

    companion object {

        var reporter: Reporter? = null

        fun register(reporter: Reporter) {
            // The first registration wins: later calls return here and cannot replace it.
            if (this.reporter != null) return
            this.reporter = reporter
        }
    }
}
