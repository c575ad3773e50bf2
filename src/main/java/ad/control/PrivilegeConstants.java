/*
 * Shared constants for the VIP privilege code: status and screen codes compared against
 * PrivilegeData, preference keys used by PrivilegeSp and PrivilegeManager, the passphrase from
 * which PrivilegeStateHolder derives its cipher key, and fallback order-page addresses built on
 * the base PHP address.
 */
package ad.control;

import com.torbedor.iReader.app.URL;

/**
 * Status values match the server's vipType field, and screen values select which order address
 * getOrderUrl returns; the two default URLs differ only in their source query parameter, book
 * versus mine.
 */
public class PrivilegeConstants {
    /**
     * 未开通状态
     */
    public static final int statusInactive = 0;
    /**
     * 开通状态
     */
    public static final int statusActive = 1;

    /**
     * 半屏特权
     */
    public static final int screenHalf = 0;

    /**
     * 全屏特权
     */
    public static final int screenFull = 1;
    /* 密码密钥 */
    public static final String cipherKey = "dddddddd";

    /**
     * VIP 到期的时间戳
     */
    public static final String _SpKey_expireTimeStamp = "key_privilege_expire_time_stamp";
    
    /**
     * vip到期的时间
     */
    public static final String _SpKey_expireTimeDate = "key_privilege_expire_time_date";

    /**
     * 用户中心会员中心的跳转地址
     */
    public static final String _SpKey_fullScreenOrderUrl = "key_privilege_full_screen_order_url";

    /**
     * 书籍详情页面会员跳转地址
     */
    public static final String _SpKey_halfScreenOrderUrl = "key_privilege_half_screen_order_url";

    /**
     * 会员状态（0：无 1：有）
     */
    public static final String _SpKey_statue = "key_privilege_status";

    /**
     * 无广告的到期时间
     */
    public static final String _SpKey_noAdTime = "no_ad_time";

    /**
     * 书籍页默认的会员开通地址
     */
    public static final String freeVipBookUrl = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=FreeVip.Index&source=book";

    /**
     * 我的页面默认的会员开通地址
     */
    public static final String freeVipMineUrl = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=FreeVip.Index&source=mine";
}
