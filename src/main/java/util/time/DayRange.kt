/*
 * Computes the first and last millisecond of the calendar day that contains a timestamp, in the
 * default time zone.
 */
package util.time

import java.util.Calendar

/**
 * 获取某天的开始和结束时间
 */
class DayRange {
    companion object {
        /**
         * 获取某天的开始和结束时间
         * @param timeMillis 任意一天的时间
         * @return Pair<开始时间, 结束时间>
         */
        fun getDayBounds(timeMillis: Long): Pair<Calendar, Calendar> {
            // Each Calendar.getInstance call starts from the current time, so the milliseconds
            // must be set explicitly, because set with year to second leaves them unchanged.
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeMillis

            // 开始时间：00:00:00.000
            val begin = Calendar.getInstance().apply {
                set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // 结束时间：23:59:59.999
            val end = Calendar.getInstance().apply {
                set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59)
                set(Calendar.MILLISECOND, 999)
            }

            // Both ends are inclusive; for example, 14:30 on a day gives 00:00:00.000 to
            // 23:59:59.999 of that day.
            return begin to end
        }
    }
}
