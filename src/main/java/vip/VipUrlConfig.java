package vip;

import app.mine.MineUrls;

/** The VIP page (the same page as the mine tab's). */
public class VipUrlConfig {
    public static final String vipUrl = MineUrls.vipUrl;
}
