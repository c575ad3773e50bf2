package com.torbedor.app.shortplay.player.ui.vm

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.app.shortplay.player.bean.PlayInfoResponseBean
import com.torbedor.app.shortplay.player.ui.activity.ShortPlayDetailActivity

/**
 * What the detail page's lists do on a click. Choosing an episode hands it back to the player that
 * opened the page (activity result and local broadcast ACTION_PLAY_EPISODE) and closes the page;
 * choosing a related play opens its detail page.
 */
class PlayDetailController(private val activity: Activity) {

    fun playEpisode(playId: String, order: Int, chainId: String, recommendType: String) {
        val data = Intent(ACTION_PLAY_EPISODE)
        data.putExtra(ShortPlayDetailActivity.PARAM_PLAY_ID, playId)
        data.putExtra(ShortPlayDetailActivity.PARAM_EPISODE_ORDER, order)
        data.putExtra(EXTRA_CHAIN_ID, chainId)
        data.putExtra(ShortPlayDetailActivity.PARAM_RECOMMEND_TYPE, recommendType)
        activity.setResult(Activity.RESULT_OK, data)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(data)
        activity.finish()
    }

    fun openPlay(info: PlayInfoResponseBean) {
        ShortPlayDetailActivity.gotoShortPlayDetailPage(
            info.id.toString(),
            info.name,
            info.episodeId,
            info.episodeName ?: "",
            info.currentOrder,
            info.current_count ?: 1,
            info.introduce ?: "",
            info.cover ?: "",
            "",
            info.recommendType ?: ""
        )
    }

    companion object {
        const val ACTION_PLAY_EPISODE = "short_play_action_play_episode"
        const val EXTRA_CHAIN_ID = "param_chain_id"
    }
}
