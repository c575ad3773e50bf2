/*
 * Decides whether a moment lies inside the configured early-morning bonus window and which reward
 * multiplier applies. Start and end are "HH:mm" strings, each turned into an offset from midnight
 * and added to today's midnight before an inclusive range check.
 */
package com.torbedor.iReader.task.read

import com.torbedor.iReader.read.task.BeforeDawnConfig
import com.torbedor.iReader.tools.LOG
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ZeroPointRewardsManager {

    companion object{
         const val TAG = "ZeroPointRewardsManager"

        /**
         * Built once on first use and parses in GMT+08, so an "HH:mm" string becomes that time on
         * 1970-01-01 in that zone.
         */
        private val simpleDateFormatDelegate = lazy {
            SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("GMT+08")
            }
        }

        fun getAdditionalRewardsCoefficient(config: BeforeDawnConfig?): Float {
            // With no config the multiplier is 1, so rewards are left unscaled.
            return config?.coefficient ?: 1f
        }

        fun isConfigAdditionalRewards(config: BeforeDawnConfig?): Boolean {
            return isInWithinAdditionalBonusTime(config)
        }
        /**
         * 是否处于零点奖励时间
         */
        fun isInWithinAdditionalBonusTime(config: BeforeDawnConfig?, time: Long = System.currentTimeMillis()): Boolean {
           if (config == null) {
               return false
           }
           // A missing bound makes the window undefined, so no bonus applies.
           if (config.startTime.isNullOrEmpty() || config.endTime.isNullOrEmpty()) {
               LOG.D(TAG, "数据异常：奖励时间区间：${config.startTime} - ${config.endTime}")
               return false
           }
           return kotlin.runCatching {
               val end = convertTimeToMillis(config.endTime)
               val start = convertTimeToMillis(config.startTime)
               // The end must be strictly later than the start, so equal bounds or a window that
               // crosses midnight, such as 23:00 to 01:00, give false.
               if (end > start) {
                   // Midnight here comes from the device's default zone, while the offsets were
                   // derived in GMT+08.
                   val todayZeroTime = getTodayZeroTime()
                   isWithinTimeRange(
                       targetTime =Date(time),
                       startTime =Date(todayZeroTime.timeInMillis+start),
                       endTime =Date(todayZeroTime.timeInMillis+end)
                   )
               }else{
                   false
               }
           }.getOrElse { false }
        }



        private fun convertTimeToMillis(time: String): Long {
            // For "00:30", parsing gives 00:30 GMT+08 on 1970-01-01, which is -27,000,000 ms;
            // adding the 28,800,000 ms zone offset leaves 1,800,000 ms after midnight. A failed
            // parse yields 0, which is midnight itself.
            return runCatching {
                getSimpleDateFormat().parse(time)?.time?.plus(getSimpleDateFormat().timeZone.rawOffset) ?: 0L
            }.getOrElse { 0L }
        }

        private fun getTodayZeroTime(): Calendar {
            // This is today's date in the default zone, with the time cleared to 00:00:00.000.
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        private fun isWithinTimeRange(targetTime: Date, startTime: Date, endTime: Date): Boolean {
            // The range includes both ends, so a time exactly at the start or the end still
            // counts.
            val result = targetTime.time in startTime.time..endTime.time;
            LOG.D(TAG, "目标时间：$targetTime,奖励时间区间：$startTime - $endTime,结果：$result")
            return result
        }
        
        private fun getSimpleDateFormat(): SimpleDateFormat {
            return simpleDateFormatDelegate.value
        }
    }
}
