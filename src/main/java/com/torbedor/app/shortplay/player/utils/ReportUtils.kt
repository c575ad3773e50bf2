package com.torbedor.app.shortplay.player.utils

import app.trace.model.CustomCommonTechTrace

/** Reports short-play failures to the server as technical traces. */
object ReportUtils {

    @JvmStatic
    fun monitorToServer(msg: String, tag: String, extra: Map<String, String>?) {
        val text = if (extra.isNullOrEmpty()) msg else "$msg $extra"
        CustomCommonTechTrace("short_play", tag, "", text).report(false)
    }
}
