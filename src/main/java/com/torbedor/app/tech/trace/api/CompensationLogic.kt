package com.torbedor.app.tech.trace.api

/**
 * Keeps trace events reported before any reporter is registered, and hands them over once one
 * is. At most MAX_PENDING are kept; the number dropped beyond that is reported as a
 * CompensationTrace.
 */
object CompensationLogic {
    private const val MAX_PENDING = 100

    private val pending = ArrayList<TraceEvent>()
    private var dropped = 0

    /** Event with the number of events lost before a reporter existed. */
    class CompensationTrace(val droppedCount: Int) : TraceEvent("tech_trace_compensation")

    @Synchronized
    fun compensate(event: TraceEvent) {
        val reporter = TraceEvent.reporter
        if (reporter != null) {
            reporter.onReport(event, false)
            return
        }
        if (pending.size < MAX_PENDING) {
            pending.add(event)
        } else {
            dropped++
        }
    }

    /** Sends the kept events to the registered reporter. */
    fun replay() {
        val reporter = TraceEvent.reporter ?: return
        val events: List<TraceEvent>
        val lost: Int
        synchronized(this) {
            events = ArrayList(pending)
            pending.clear()
            lost = dropped
            dropped = 0
        }
        events.forEach { reporter.onReport(it, false) }
        if (lost > 0) {
            reporter.onReport(CompensationTrace(lost), false)
        }
    }
}
