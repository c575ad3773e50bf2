/*
 * Caches one AdViewConfig obtained through GiftConfigFetcher and answers reward and guide
 * questions from it, alongside per-scene guide flags kept in SPHelperTemp. Until fetchConfig has
 * succeeded, the query methods return false or null. Once a config is cached, later fetches reuse
 * it without calling GiftConfigFetcher, whatever bookId or channel is passed.
 */
package com.torbedor.iReader.read.ui.manager

import android.text.TextUtils
import app.retention.GiftConfigFetcher
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.read.ui.bean.AdViewConfig

class GiftRewardsManager {

    companion object {
        const val TAG = "GiftRewardsManager"
        private const val SCENE_KEY_PREFIX = "gift_rewards_guide_scene_of_"
    }
    
    /**
     * Set only by a successful fetch and never cleared here, so it lasts as long as this instance.
     */
    private var rewardConfig: AdViewConfig? = null;
    
    enum class GuideScene {
        MORE,
        MORE_REWARDS;
    }
    
    fun isRewardReady(): Boolean = rewardConfig != null && rewardConfig!!.rewardAvailable && !rewardConfig!!.rewardEnabled
    
    fun getRewardLink(): String? = rewardConfig?.rewardLink
    
    fun getRewardTitle(): String? = rewardConfig?.rewardTitle
    
    
    /**
     * 是否可以触发引导
     */
    fun isGuideAvailable() : Boolean = rewardConfig != null && rewardConfig!!.guideEnabled && !TextUtils.isEmpty(rewardConfig?.rewardLink)
    
    /**
     * 是否可以触发领奖
     */
    fun isRewardEnabled() : Boolean = rewardConfig != null && rewardConfig!!.rewardEnabled && isConfigValid()
    
    /**
     * False when no config is cached or when either content or title is null or empty.
     */
    private fun isConfigValid() : Boolean = rewardConfig?.let {
        !TextUtils.isEmpty(it.rewardContent) && !TextUtils.isEmpty(it.rewardTitle)
    } ?: false
    
    /**
     * The key is the prefix plus the enum name, e.g. MORE_REWARDS gives
     * gift_rewards_guide_scene_of_MORE_REWARDS; a scene never saved reads as false.
     */
    fun isGuideSceneShown(scene: GuideScene) : Boolean = SPHelperTemp.getInstance().getBoolean(SCENE_KEY_PREFIX + scene.name, false)
    
    fun saveGuideScene(scene : GuideScene, shown : Boolean) {
        SPHelperTemp.getInstance().setBoolean(SCENE_KEY_PREFIX + scene.name, shown)
    }
    
    fun fetchConfig(bookId: Int, channel: Int, listener: GiftConfigFetcher.Listener?) {
        // Non-positive ids return here without calling the listener, so the caller gets neither
        // onSuccess nor onFail.
        if(bookId <= 0) {
            return
        }
        
        // A cached config is delivered synchronously and no fetch is made, even for a different
        // bookId or channel.
        rewardConfig?.let {
            listener?.onSuccess(it)
            return
        }
        
        val subListener = object : GiftConfigFetcher.Listener {
            override fun onSuccess(config: AdViewConfig) {
                // Caching before notifying lets the listener's own calls to the query methods see
                // the new config.
                setConfig(config)
                listener?.onSuccess(config)
            }

            override fun onFail() {
                listener?.onFail()    
            }
        }
        
        GiftConfigFetcher(subListener).fetch(bookId, channel)
    }
    
    fun getConfig() : AdViewConfig? = rewardConfig
    
    private fun setConfig(config: AdViewConfig?) {
        rewardConfig = config
    }
    
}
