/*
 * Tracks the new-user recommendation guide app-wide as a singleton. queryUserState runs one
 * recommendation request, caches its boolean outcome and answers every queued callback; an account
 * switch clears the cache and requests again. startTask separately moves state from none to
 * running to done, using a stored flag so the thirty-day task dialog broadcast is skipped once
 * sent, and tells state observers when done. A daily counter records guide completion and notifies
 * complete listeners.
 */
package app.recommend.guide

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.recommend.data.GuideRecommendResult
import app.recommend.repository.RecommendRepository
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.AccountChangeCallback
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.LOG
import java.util.concurrent.CopyOnWriteArrayList

object GuideTaskManager : GuideTaskService {

    private const val STATE_NONE = 0
    private const val STATE_RUNNING = 1
    private const val STATE_DONE = 2

    /**
     * Notified by onGuideComplete; the copy-on-write list tolerates adds and removes during that
     * loop.
     */
    private val completeListeners = CopyOnWriteArrayList<IRecommendTaskWrapper.TaskCompleteListener>()
    private val pendingCallbacks = CopyOnWriteArrayList<IRecommendTaskWrapper.UserStateCallback>()

    /**
     * The first value is the request phase and the second is the outcome; a non-null second lets
     * queryUserState answer without a request.
     */
    @Volatile
    private var cachedResult: Pair<Int, Boolean?> = Pair(STATE_NONE, null)
    /**
     * Unlike pendingCallbacks, these stay registered and hear true when state reaches done.
     */
    private val stateCallbacks = CopyOnWriteArrayList<IRecommendTaskWrapper.UserStateCallback>()

    /**
     * Nothing here resets it to none, so isStarted stays true once startTask has run; startTask
     * sets it back to running even after done.
     */
    @Volatile
    private var state = STATE_NONE

    private val accountListener = object : AccountChangeCallback {
        override fun onBeforeAccountChange(oldUser: String?, newUser: String?): Boolean {
            LOG.I("manager_recommend_guide", "账号切换")
            // Reset guide recommendation cache
            cachedResult = Pair(STATE_NONE, null)
            // With the cache just reset, this starts a new request for the incoming account; the
            // empty callback only triggers it.
            queryUserState {

            }
            return false
        }
    }

    private fun onRecommendResult(result: Boolean) {
        completeWithResult(result)
    }

    init {
        Account.getInstance().registerAccountChangeCallback(accountListener)
    }

    class GuideResultCallback : RecommendRepository.RecommendCallback<GuideRecommendResult> {
        override fun onSuccess(data: GuideRecommendResult?) {
            // A null result counts as false.
            onRecommendResult(data?.success == true)
        }

        override fun onFail(errorCode: Int, errorMsg: String?) {
            onRecommendResult(false)
        }
    }

    private fun completeKey(): String {
        return AdUtil.buildUserNamePreKey("is_complete_guide_thirty_task")
    }

    private fun notifyCompleted() {
        if (isCompleted()) return
        LOG.I("UserThirtyTask_mgr", "完成30天任务引导，无论是否显示成功")
        state = STATE_DONE
        stateCallbacks.forEach { it.onResult(true) }
    }

    private fun checkStoredCompletion(): Boolean {
        if (SPHelper.getInstance().getBoolean(completeKey(), false)) {
            notifyCompleted()
            LOG.I("UserThirtyTask_mgr", "已完成")
            return true
        }
        return false
    }

    private fun completeWithResult(result: Boolean) {
        // Cache the final result to avoid duplicate requests.
        cachedResult = cachedResult.copy(first = STATE_DONE, second = result)
        pendingCallbacks.forEach { it?.onResult(result) }
        pendingCallbacks.clear()
    }

    fun startTask(eventBookId: String? = null) {
        // This is set before the stored-flag check, so an already completed task moves through
        // running back to done and observers are told again.
        state = STATE_RUNNING
        if (checkStoredCompletion()) return
        ReadTaskManager.getInstance().requestThirtyTaskWithFallback(true, {
            sendThirtyTaskBroadcast(eventBookId)
        }, {
            onTaskFailed()
        })
    }

    private fun sendThirtyTaskBroadcast(eventBookId: String?) {
        if (checkStoredCompletion()) return
        // The flag is written before broadcasting, so later calls stop at checkStoredCompletion
        // even if the dialog never appears.
        SPHelper.getInstance().setBoolean(completeKey(), true)
        val taskData: ThirtyTaskData? = ReadTaskManager.getInstance().thirtyTaskToShow
        if (taskData != null) {
            val intent = Intent()
            intent.action = "dj.action.showthirtytask.dialog"
            taskData.eventBookId = eventBookId
            intent.putExtra("param_parcelable_data", taskData)
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
        } else {
            // Without task data no dialog is sent, so the task ends as done at once; after a
            // broadcast, state stays running until completeIfNeeded or another path completes it.
            notifyCompleted()
            LOG.I("UserThirtyTask_mgr", "数据异常$taskData")
        }
    }

    private fun onTaskFailed() {
        notifyCompleted()
        LOG.I("UserThirtyTask_mgr", "数据异常")
    }

    override fun queryUserState(callback: IRecommendTaskWrapper.UserStateCallback) {
        // Otherwise the callback waits in pendingCallbacks, and a request starts only while the
        // phase is none, so concurrent callers share one request.
        val cached = cachedResult.second
        if (cached != null) {
            callback.onResult(cached == true)
            return
        }
        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback)
        }
        if (cachedResult.first == STATE_NONE) {
            cachedResult = cachedResult.copy(first = STATE_RUNNING)
            val repository = RecommendRepository()
            repository.loadRecommend(GuideResultCallback())
        }
    }

    /**
     * onGuideComplete raises the count this reads, so this is true after it has run today.
     */
    override fun isGuideDoneToday(): Boolean {
        // Whether the guide result has been recorded today.
        return AdUtil.getTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result")) >= 1
    }

    override fun onGuideComplete(completeWay: Int) {
        AdUtil.setTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result"))
        completeListeners.forEach { it?.onComplete() }
    }

    override fun removeCompleteListener(listener: IRecommendTaskWrapper.TaskCompleteListener) {
        completeListeners.remove(listener)
    }

    override fun addCompleteListener(listener: IRecommendTaskWrapper.TaskCompleteListener) {
        if (!completeListeners.contains(listener)) {
            completeListeners.add(listener)
        }
    }

    fun observeState(listener: IRecommendTaskWrapper.UserStateCallback) {
        // The listener hears the current state at once and again on completion.
        listener.onResult(isCompleted())
        if (!stateCallbacks.contains(listener)) {
            stateCallbacks.add(listener)
        }
    }

    fun isStarted(): Boolean {
        return state != STATE_NONE
    }

    fun isCompleted(): Boolean {
        return state == STATE_DONE
    }

    fun completeIfNeeded() {
        if (isCompleted()) return
        notifyCompleted()
    }

    fun removeStateCallback(listener: IRecommendTaskWrapper.UserStateCallback) {
        stateCallbacks.remove(listener)
    }
}
