/*
 * A singleton that passes VIP status and purchase-page requests on to PrivilegeManager; it keeps
 * no state of its own.
 */
package vip;

import android.os.Bundle;
import android.text.TextUtils;

import ad.control.PrivilegeConstants;
import ad.control.PrivilegeManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 会员状态和会员购买页入口（阅读页、统计使用），转给 ad.control.PrivilegeManager。
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** 会员、听书会员或免广告会员任一有效；checkLogin 为 true 时还须已登录 */
    public boolean isVip(boolean checkLogin) {
        return PrivilegeManager.getInstance().isVipActive(checkLogin);
    }

    /**
     * 打开会员购买页。screen 为 PrivilegeConstants.screenHalf/screenFull，needLogin 时未登录先登录，
     * args 带给全屏购买页（来源等）
     */
    public void openVipPage(int screen, boolean needLogin, int from, Bundle args) {
        PrivilegeManager manager = PrivilegeManager.getInstance();
        // The full-screen page opens straight from its order URL, with args, when no login is
        // needed or the user is already logged in; an empty URL opens nothing. Every other case,
        // including the half-screen page or a needed login, goes to openOrder, which gets from but
        // not args.
        if (screen == PrivilegeConstants.screenFull && !(needLogin && !PluginRely.isLoginSuccess())) {
            String payUrl = manager.getOrderUrl(screen);
            if (!TextUtils.isEmpty(payUrl)) {
                PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(payUrl), args);
            }
            return;
        }
        manager.openOrder(screen, needLogin, from);
    }
}
