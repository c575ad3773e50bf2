/*
 * Fixed addresses for the mine tab, built on the base PHP address, plus the preference key for its
 * red point; MineDataFetcher posts to mytabUrl and uses its hash as the cache file name.
 */
package app.mine;

import com.torbedor.iReader.app.URL;

public class MineUrls {
    public static final String mytabUrl= URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";
    public static final String assetsUrl=URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";
    public static final String giftCenterUrl=URL.URL_BASE_PHP +"/zybook3/app/app.php?ca=User_GiftCenter.Index";
    public static final String vipUrl=URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";
    public static final String rechargeUrl=URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";
    public static final String meRedPointKey="me_red_point";
    public static final String preferUrl=URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";
    public static final String pointsToGradingUrl=URL.URL_BASE_PHP+"/zybook3/app/app.php?ca=User_Grading.PointsToGrading";
}
