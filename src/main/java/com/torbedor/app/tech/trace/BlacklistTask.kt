package com.torbedor.app.tech.trace

/**
 * Refreshes the trace blacklist. The rates come with the reporter's remote config; without one
 * the stored and default rates stay as they are.
 */
internal fun updateBlacklistTask() {
    val remote = SlsTechTraceReporter.remoteBlacklist() ?: return
    TechTraceFilter.registerDefaults(remote)
}
