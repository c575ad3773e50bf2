/*
 * Decides for each trace event whether to drop it, using a blacklist that maps event names to a
 * sampling percentage. The map is loaded once from the persisted store when the object
 * initializes. registerDefaults then extends it in memory without overwriting existing entries.
 * shouldFilter drops unlisted internal and compensation traces and lets other unlisted events
 * pass. A listed event is kept with a probability equal to its rate, and each decision is written
 * to the reporter's log.
 */
package com.torbedor.app.tech.trace

import android.content.SharedPreferences
import com.torbedor.app.tech.trace.api.CompensationLogic
import com.torbedor.app.tech.trace.api.TraceEvent
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import prefs.MmkvStore

object TechTraceFilter : MmkvStore(){
    private val blacklistPrefs: SharedPreferences = openPrefs("eva_tech_trace_blacklist")

    /**
     * Event name to sampling percentage; 0 drops every occurrence, and 100 or more keeps all of
     * them.
     */
    private var blacklist: MutableMap<String, Int>

    init {
        val blacklistSharePrefs = mutableMapOf<String, Int>()
        val keys = allKeys("eva_tech_trace_blacklist")

        if (keys != null) {
            for (key in keys) {

                // A key listed by allKeys but absent from the prefs defaults to rate 1.
                blacklistSharePrefs[key] = blacklistPrefs.getInt(key, 1)
            }
        }
        SlsTechTraceReporter.log(msg = "【黑名单】初始化 $blacklistSharePrefs")

        blacklist = (blacklistSharePrefs)
    }

    @Synchronized
    private fun persistBlacklist() {
        val edit = MmkvStore.openEditor("eva_tech_trace_blacklist")
        blacklist.entries.forEach {
            edit.putInt(it.key, it.value)
        }
        MmkvStore.commit(edit)
    }

    /**
     * 注册默认黑名单。注意这里仅仅只是添加新增型的默认值，不会覆盖当前黑名单中存在的数据
     */
    @Synchronized
    fun registerDefaults(defBlacklist: Map<String, Int>) {
        SlsTechTraceReporter.log(msg = "【黑名单】注册默认 $defBlacklist")
        // 仅添加当前黑名单中不存在的字段
        val newDefBlacklist = mutableMapOf<String, Int>()
        defBlacklist.entries.forEach {
            val key = it.key
            // Keys already present keep their current rate, whether they were loaded from storage
            // or registered earlier.
            if (!blacklist.containsKey(key)) {
                newDefBlacklist[it.key] = it.value
            }
        }
        SlsTechTraceReporter.log(msg = "【黑名单】新增（指当前黑名单中不存在）默认 $newDefBlacklist")

        // These additions stay in memory only; nothing here writes them back to storage.
        newDefBlacklist.entries.forEach {
            blacklist[it.key] = it.value
        }
    }

    @Synchronized
    fun updateBlacklist() {
        // Returns at once; the task runs on the IO dispatcher after this method exits, so the lock
        // does not cover it.
        GlobalScope.launch(Dispatchers.IO) {
            updateBlacklistTask()
        }
    }

    /**
     * 是否应该被过滤
     * @param trace 埋点
     * @return 是否应该被过滤；true 表示应该过滤，false 表示不参与过滤，不需要过滤
     */
    fun shouldFilter(trace: TraceEvent): Boolean {
        val eventName = trace.eventName
        val exist = blacklist.containsKey(eventName)
        // 不在黑名单：sdk 内部埋点默认过滤，其余不参与过滤
        if (!exist) {
            if (trace is InternalTrace) {
                SlsTechTraceReporter.log(msg = "【筛选】【$eventName】sdk 内部埋点，默认不上报")
                return true
            }
            // 特殊处理补偿埋点
            if (trace is CompensationLogic.CompensationTrace) {
                SlsTechTraceReporter.log(msg = "【筛选】【$eventName】sdk 内部埋点，默认不上报")
                return true
            }
            SlsTechTraceReporter.log(msg = "【筛选】【$eventName】不再黑名单中，不参与筛选")

            return false
        }

        // 一定在黑名单中，先查出当前采样率，这里默认给100
        val samplingRate = blacklist[eventName] ?: 100

        // 为0，则直接过滤
        if (samplingRate == 0) {
            SlsTechTraceReporter.log(msg = "【筛选】【$eventName】采样率为：0，直接被筛掉")
            return true
        }

        // 生成 [0, 100) 之间的随机数
        val randomPercent = Random.nextInt(100)

        // 计算当前概率下是否会被判定为上报（随机数 < 采样率 → false（不过滤）;否则（随机数 >= 采样率）→ true（过滤））
        SlsTechTraceReporter.log(msg = "【筛选】【$eventName】采样率为：$samplingRate ,当前结果：$randomPercent")

        // Example: rate 30 keeps draws 0 to 29 (30 of 100) and drops draws 30 to 99; a rate of 100
        // or more never drops.
        return randomPercent >= samplingRate
    }

}
