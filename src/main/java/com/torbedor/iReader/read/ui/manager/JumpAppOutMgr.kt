package com.torbedor.iReader.read.ui.manager

import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.tools.DATE

/**
 * Counts the float-window permission prompts shown after the reader jumped out of the app, so the
 * prompt appears at most MAX_DAILY_TIPS_COUNT times a day.
 */
object JumpAppOutMgr {

    private const val MAX_DAILY_TIPS_COUNT = 3

    private const val TOTAL_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TOTAL_COUNT"

    private const val TODAY_COUNT_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TODAY_COUNT"

    private const val TIPS_TIME_KEY = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TM"

    /** Records one shown prompt. */
    fun recordFloatWindowTips() {
        val sp = SPHelperTemp.getInstance()
        val today = todayCount()
        sp.setInt(TODAY_COUNT_KEY, today + 1)
        sp.setInt(TOTAL_COUNT_KEY, sp.getInt(TOTAL_COUNT_KEY, 0) + 1)
        sp.setLong(TIPS_TIME_KEY, System.currentTimeMillis())
    }

    fun canShowFloatWindowPermissionTips(): Boolean {
        return todayCount() < MAX_DAILY_TIPS_COUNT
    }

    /** The count of the last prompt's day, or 0 when that day is not today. */
    private fun todayCount(): Int {
        val sp = SPHelperTemp.getInstance()
        if (!DATE.isSameDayOfMillis(sp.getLong(TIPS_TIME_KEY, 0), System.currentTimeMillis())) {
            return 0
        }
        return sp.getInt(TODAY_COUNT_KEY, 0)
    }
}
