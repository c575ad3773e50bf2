package app.recommend.guide

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.recommend.data.GuideRecommendResult
import app.recommend.repository.RecommendRepository
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.Entrance.EntranceHelper2
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.recommend.ui.NovelRecommendFragment
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.ui.presenter.FragmentPresenter

/**
 * Guide recommendation list presenter.
 *
 * <p>Query recommendation data from repository and push updates to view.</p>
 */
class GuideRecommendPresenter(view: NovelRecommendFragment) : FragmentPresenter<NovelRecommendFragment>(view) {

    /** Data source for recommendation list */
    private val repository: RecommendRepository = RecommendRepository()

    /** Latest recommendation cache */
    private var latestResult: GuideRecommendResult? = null

    /** Refresh flag used when the page loads */
    private val autoRefresh = true

    /**
     * Store latest recommendation result.
     */
    private fun storeLatestResult(result: GuideRecommendResult?) {
        latestResult = result
    }

    /**
     * Refresh recommendation data.
     *
     * @param isRefresh whether to show the loading state before fetching
     */
    fun refreshRecommend(isRefresh: Boolean) {
        // Does nothing when detached, so no loading state is shown without a view.
        if (!isViewAttached) return
        if (isRefresh) {
            view.showLoading()
        }
        fetchRecommend()
    }

    /**
     * Reload recommendation data.
     */
    fun reload() {
        if (!isViewAttached) return
        refreshRecommend(autoRefresh)
    }

    /**
     * Fetch recommendation data.
     */
    fun fetchRecommend() {
        // The request is sent even if the view detaches later; both callbacks drop the result when
        // no view is attached.
        repository.loadRecommend(object : RecommendRepository.RecommendCallback<GuideRecommendResult> {
            override fun onSuccess(data: GuideRecommendResult?) {
                if (!isViewAttached) return
                val sp = SPHelper.getInstance()
                // The flag key includes the user name, so each account auto-opens a book at most
                // once.
                val isRecommendLaunch = sp.getBoolean("hasOpenBookFromGuide_" + Account.getInstance().userName, false)
                // The first book opens only when the AB switch is on, the page came from the guide
                // and this user has not opened one before.
                if (ABTestUtil.isContinueReadButtonNew() && view.isFromGuide() && !isRecommendLaunch) {
                    val book = data?.books?.getOrNull(0)
                    book?.url?.let {
                        EntranceHelper2.openUrl(it, null)
                    }
                    // The flag is set even when there is no first book or url, so the auto-open is
                    // never retried for this user.
                    sp.setBoolean("hasOpenBookFromGuide_" + Account.getInstance().userName, true)
                }

                // The list is shown even after a book was auto-opened; data may be null here.
                view.showRecommend(data, false, false)
                storeLatestResult(data)
            }

            override fun onFail(errorCode: Int, errorMsg: String?) {
                if (!isViewAttached) return
                // On failure latestResult keeps its previous value.
                view.showError(false)
            }
        })
    }

    /**
     * Initial data load for the page.
     */
    fun loadData() {
        if (!isViewAttached) return
        fetchRecommend()
    }

    /**
     * Get current Activity instance.
     */
    fun getActivity(): Activity? {
        return if (isViewAttached) view.getActivity() else null
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // autoRefresh is true, so the first load always shows the loading state.
        refreshRecommend(autoRefresh)
    }
}
