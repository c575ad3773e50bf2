package com.torbedor.app.tech.trace

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torbedor.app.tech.trace.api.CompensationLogic
import com.torbedor.app.tech.trace.api.TraceEvent
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Reporter of the tech traces: each event is turned into JSON with the fixed properties and the
 * per-event local config, filtered by TechTraceFilter, and sent in batches through the network
 * request, every FLUSH_SECONDS or at once for immediate events.
 */
object SlsTechTraceReporter : TraceEvent.Reporter {
    private const val TAG = "SlsTechTrace"
    private const val FLUSH_SECONDS = 30L
    private const val MAX_BATCH = 50

    /** Sends one batch; the callback gets result code (200 = ok), request id and error text. */
    interface NetRequest {
        fun send(logs: String, callback: (resultCode: Int, reqId: String, errorMessage: String) -> Unit)
    }

    private val gson = Gson()
    private val queue = ArrayList<JSONObject>()
    private var properties = JSONObject()
    private var localConfig: (() -> JSONObject)? = null
    private var netRequest: NetRequest? = null
    private var onCreated: (() -> Unit)? = null
    private var onResult: ((Int, String, String, Int, Int) -> Unit)? = null
    private var isDebug: () -> Boolean = { false }
    private var timer: ScheduledExecutorService? = null
    private var remoteBlacklist: Map<String, Int>? = null

    fun setOnCreated(block: () -> Unit) {
        onCreated = block
    }

    fun setProperties(props: JSONObject) {
        properties = props
    }

    fun localConfig(block: () -> JSONObject) {
        localConfig = block
    }

    fun setNetRequest(request: NetRequest) {
        netRequest = request
    }

    /** Sampling rates sent by the server, if any arrived. */
    fun remoteBlacklist(): Map<String, Int>? = remoteBlacklist

    fun init(
        context: Context,
        result: (resultCode: Int, reqId: String, errorMessage: String, logBytes: Int, compressedBytes: Int) -> Unit,
        debug: () -> Boolean
    ) {
        onResult = result
        isDebug = debug
        TraceEvent.register(this)
        CompensationLogic.replay()
        onCreated?.invoke()
    }

    fun setTimer(executor: ScheduledExecutorService) {
        timer?.shutdown()
        timer = executor
        executor.scheduleWithFixedDelay({ flush() }, FLUSH_SECONDS, FLUSH_SECONDS, TimeUnit.SECONDS)
    }

    fun log(msg: String) {
        if (isDebug()) {
            Log.d(TAG, msg)
        }
    }

    override fun onReport(event: TraceEvent, immediate: Boolean) {
        if (TechTraceFilter.shouldFilter(event)) {
            return
        }
        val json = try {
            JSONObject(gson.toJson(event))
        } catch (e: Exception) {
            JSONObject()
        }
        json.put("event", event.eventName)
        properties.keys().forEach { json.put(it, properties.opt(it)) }
        localConfig?.invoke()?.let { local -> local.keys().forEach { json.put(it, local.opt(it)) } }
        val full: Boolean
        synchronized(queue) {
            queue.add(json)
            full = queue.size >= MAX_BATCH
        }
        if (immediate || full) {
            val t = timer
            if (t != null) t.execute { flush() } else flush()
        }
    }

    private fun flush() {
        val request = netRequest ?: return
        val batch: List<JSONObject>
        synchronized(queue) {
            if (queue.isEmpty()) return
            batch = ArrayList(queue)
            queue.clear()
        }
        val body = JSONArray(batch).toString()
        log("send ${batch.size} traces")
        request.send(body) { code, reqId, error ->
            onResult?.invoke(code, reqId, error, body.length, body.length)
            if (code != 200) {
                // Kept for the next round, without growing past one batch.
                synchronized(queue) {
                    if (queue.size < MAX_BATCH) queue.addAll(0, batch.take(MAX_BATCH - queue.size))
                }
            }
        }
    }
}
