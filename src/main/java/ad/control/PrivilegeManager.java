/*
 * Process-wide entry point for VIP checks and actions, built on three sources: the server-backed
 * PrivilegeStateHolder and two locally timed grants, a VideoVipTime in ttsVip and a TtsVipTime in
 * adVip. The access checks differ in which sources count: hasPrivilege and isVipAvailable use the
 * server state plus ttsVip, and isVipActive also adds adVip. The class also grants a once-a-day
 * free period and opens order pages with addresses from the state holder. It resets reader
 * settings that need VIP once access is gone.
 */
package ad.control;

import android.support.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

import video.reward.VideoVipTime;
import video.reward.TtsVipTime;

import util.StringUtils;

/**
 * 用户VIP管理器
 */
public class PrivilegeManager {
    public static volatile PrivilegeManager mInstance;
    @NonNull
    public PrivilegeStateHolder vipState;


    /**
     * Field names do not follow the class types: ttsVip holds a VideoVipTime and adVip a
     * TtsVipTime, and the methods below go by the field names.
     */
    public VideoVipTime ttsVip;
    public TtsVipTime adVip;
    /**
     * The two-page reset depends on access, but the vertical layout reset does not: the layout is
     * switched off whenever it is on, whatever the VIP state.
     */
    public static void resetReadConfig() {
        // 1. 特权被去掉之后，通过这里来判断是否需要重置双页阅读模式。
        if (!PrivilegeManager.getInstance().isVipAvailable(false) && ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
            ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
        }
        // 2. 如果打开了流式布局开关，重置流式布局
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
        }
    }
    /**
     * Double-checked locking on the volatile field means the lazy path creates a single instance
     * even when first reached from several threads.
     */
    public static PrivilegeManager getInstance() {
        if (mInstance == null) {
            synchronized (PrivilegeManager.class) {
                if (mInstance == null) {
                    mInstance = new PrivilegeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Constructing the state holder loads the saved privilege from preferences straight away.
     */
    public PrivilegeManager() {
        vipState = new PrivilegeStateHolder();
        ttsVip =new VideoVipTime();
        adVip = new TtsVipTime();

    }
    /**
     * 清空用户VIP权限信息数据
     */
    public void clearPrivilege() {
        vipState.clearPrivilege();
    }

    /**
     * 根据半屏还是全屏特权，获取权限相关的网页连接地址
     *
     * @param screen 屏幕类型（全屏/半屏）
     * @return 会员购买页跳转连接
     */
    public String getOrderUrl(int screen) {
        // Any screen value other than screenFull or screenHalf returns null. For the two known
        // values the state holder falls back to the default free VIP pages, so it never returns an
        // empty string.
        String payUrl = null;
        switch (screen) {
            case PrivilegeConstants.screenFull:
                payUrl = vipState.getFullScreenUrl();
                break;
            case PrivilegeConstants.screenHalf:
                payUrl = vipState.getHalfScreenUrl();
                break;
        }
        return payUrl;
    }

    /**
     * 返回无广告的过期时间
     *
     * @return VIP 到期时间
     */
    public long getNoAdTime() {
        // Read from the temporary preference store under no_ad_time; 0 means no value has been
        // stored.
        return SPHelperTemp.getInstance().getLong(PrivilegeConstants._SpKey_noAdTime, 0L);
    }

    /**
     * @return 用户增值权限的过期時間
     */
    public long getRemainingVipMillis() {
        // Server privilege wins. Its expiry is stored in seconds and multiplied by 1000, so
        // 1700000000 becomes 1700000000000 ms, an expiry timestamp rather than a duration.
        // Otherwise ttsVip's expiry is returned as it stands, and 0 when neither source is active.
        if (vipState.isPrivilegeValid()) {
            return vipState.getExpireTime() * 1000;
        } else if (ttsVip.isVipActive()) {
            return ttsVip.getExpireTime();
        } else {
            return 0;
        }
    }

    /**
     * 判断用户是否拥有VIP权限
     *
     * @return true:拥有权限，false:没有权限
     */
    public boolean hasPrivilege(boolean enableCheckLogin, boolean lookAtAdVip) {
        // With the login check on, a logged-out user gets false even if a local or cached grant is
        // still active.
        if (enableCheckLogin && !PluginRely.isLoginSuccess()) {
            // 如果在需要进行登录后检测的情况下，而且还没有登录成功，直接返回没有权限
            return false;
        }
        return hasVipAccess(lookAtAdVip);
    }

    /**
     * 统一的权限判断逻辑：
     *  1. 会员状态为正常的情况下，返回有权限
     *  2. lookAtAdVip 为 false 时，还需要判断 ttsVip 的权限
     * @param lookAtAdVip 为 true 时只判断会员特权
     * @return true,有权限，false，没有权限
     */
    private boolean hasVipAccess(boolean lookAtAdVip) {
        // lookAtAdVip true limits the check to the server privilege, and false also accepts an
        // active ttsVip; adVip is never consulted here.
        if (!lookAtAdVip) {
            return vipState.isPrivilegeValid()||ttsVip.isVipActive();
        }
        return vipState.isPrivilegeValid();
    }

    /**
     * 根据传递进来的状态，决定是否需要登录
     *
     * @param checkLogin 是否需要用户登录
     * @return 有权限的情况下返回true，其他的情况返回false（比如没有权限，没有登录）
     */
    public boolean isVipActive(boolean checkLogin) {
        if (checkLogin) {
            // 如果需要检测是否登录
            boolean isLogin = PluginRely.isLoginSuccess();
            // 没有登录成功则直接返回没有权限
            if (!isLogin) {
                return false;
            }
        }
        // 走到这里已经确认有登录（如有需要）有权限
        return vipState.isPrivilegeValid() || ttsVip.isVipActive() || adVip.isVipActive();
    }
    /**
     * Same result as hasPrivilege(checkLogin, false): server privilege or ttsVip, without adVip.
     * resetReadConfig and applyVipReadDefaults rely on this narrower check.
     */
    public boolean isVipAvailable(boolean checkLogin) {
        if (checkLogin) {
            // 如果需要检测是否登录
            boolean isLogin = PluginRely.isLoginSuccess();
            // 没有登录成功则直接返回没有权限
            if (!isLogin) {
                return false;
            }
        }
        // 走到这里已经确认有登录（如有需要）有权限
        return hasVipAccess(false);
    }
    /**
     * Number of days passed to addTtsVipDays for the daily free grant.
     */
    public static final int ttsVipDuration = 30;

    /**
     * 尝试赠送会员，已有权限或赠送后有权限时返回true
     */
    public boolean tryGrantTtsVip() {
        // Uses the wide isVipActive check, so any active grant, adVip included, returns true
        // without granting anything; the final check reports whether the grant took effect.
        if (getInstance().isVipActive(false)) {
            return true;
        }
        if (getInstance().canGiveTtsVip()) {
            getInstance().grantTtsVip();
        }
        return getInstance().isVipActive(false);
    }

    /**
     * 判断当天是否可以赠送tts会员
     */
    private boolean canGiveTtsVip() {
        // The count is kept per day under sp_key_give_tts_vip through AdUtil, and one grant per
        // day is allowed: a count of 0 permits it, and 1 or more refuses.
        int count = AdUtil.getTodayCount("sp_key_give_tts_vip");
        if (count >= 1) {
            LOG.I("tts_vip", "当天赠送过VIP，不赠送：" + count);
            return false;
        }
        LOG.I("tts_vip", "当天未赠送VIP，赠送：" + count);
        return true;
    }

    /**
     * 实施赠送
     */
    private void grantTtsVip() {
        // The day count is recorded before extending. addTtsVipDays extends adVip, the TtsVipTime
        // instance, and the broadcast then tells listeners the access state changed.
        AdUtil.setTodayCount("sp_key_give_tts_vip");
        addTtsVipDays(ttsVipDuration);// 增加几天tts vip
        vipState.sendPrivilegeBroadcast();
    }
    /**
     * 打开会员购买页，半屏与全屏
     *
     * @param screen    屏幕类型（全屏/半屏）
     * @param selectTts 是否需要先登录
     * @param from      来源
     */
    public void openOrder(int screen, boolean selectTts,int from) {
        // Always passes false as the half-screen page flag.
        openOrderPage(screen, selectTts, from, false);
    }

    /**
     * 打开会员购买页，半屏与全屏
     *
     * @param screen    屏幕类型（全屏/半屏）
     * @param selectTts 是否需要先登录
     * @param from      来源
     * @param isShware  传给半屏购买页的标记
     */
    public void openOrderPage(int screen, boolean selectTts, int from, boolean isShware) {
        // 是否已经登录成功，没有成功则调用登录
        if (selectTts && !PluginRely.isLoginSuccess()) {
            // When login is required and missing, only the login screen opens and no order page
            // follows; the caller has to call again after login.
            PluginRely.login(PluginRely.getCurrActivity());
        } else {
            String payUrl = getOrderUrl(screen);
            // Known screen values always get a non-empty address through the state holder's
            // defaults, so this return is reached only for other screen values, where getOrderUrl
            // gives null.
            if (StringUtils.isEmpty(payUrl)) {
                // 没有购买地址时直接返回
                return;
            }
            switch (screen) {
                case PrivilegeConstants.screenHalf:
                    // The half-screen page opens as a fee activity with the source code and flag;
                    // the full-screen page first gets the common URL parameters appended and is
                    // then opened through the plugin router.
                    ActivityFee.launch(APP.getCurrActivity(), payUrl, from, isShware);
                    break;
                case PrivilegeConstants.screenFull:
                    String publicParam = URL.appendURLParam(payUrl);
                    PluginRely.startActivityOrFragment(APP.getCurrActivity(), publicParam, null);
                    break;
            }
        }
    }
    /**
     * 更新VIP信息
     *
     * @param status            特权状态
     * @param expireTime        特权到期的时间
     * @param fullScreenUrl     全屏跳转链接
     * @param halfScreenUrl     半屏跳转链接
     * @param expireDate        到期日期字符串
     */
    public void updatePrivilege(int status,long expireTime,String fullScreenUrl,String halfScreenUrl,String expireDate ) {
        // Goes through the state holder, so only fields that differ are persisted, and a broadcast
        // is sent only when at least one changed.
        vipState.updatePrivilege(new PrivilegeData(status, halfScreenUrl, fullScreenUrl, expireTime, expireDate));
    }

    /**
     * 更新特权数据
     * @param privilegeData
     */
    public void updatePrivilegeData(PrivilegeData privilegeData){
        vipState.updatePrivilege(privilegeData);
    }


    /**
     * 从服务器上向更新用户VIP信息
     */

    public void fetchPrivilege() {
        vipState.fetchPrivilege();
    }
    /**
     * 如果不是有效VIP，恢复默认的屏幕方向和翻页效果
     */
    public void applyVipReadDefaults() {
        // Settings are reverted only when the narrower isVipAvailable check fails: screen
        // direction goes back to 0, and page-turn effect 3 becomes 1, while other effect values
        // stay.
        if (isVipAvailable(false)) {
            return;
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
        }
    }

    /**
     * 增加听书 VIP 天数
     *
     * @param day 天数
     */
    public void addTtsVipDays(int day) {
        // Extends the adVip field, a TtsVipTime, which only the wide isVipActive check counts.
        adVip.extendVip(day);
    }
    /**
     * 增加分享去广告 VIP 天数
     *
     * @param day 天数
     */
    public void addAdVipDays(int day) {
        // Extends the ttsVip field, a VideoVipTime, which every access check except hasPrivilege
        // with lookAtAdVip true counts, as does getRemainingVipMillis.
        ttsVip.extendVip(day);
    }

    public static final int sourceBook=0;
    public static final int sourceMine=1;

}
