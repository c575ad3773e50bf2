package cn.jy.ad.sdk.jyapi;

/**
 * Stand-in for the JY (ZGHD) ad SDK, which is not available here: it is never started and serves
 * no ads; only its version can be asked.
 */
public class AdSdk {

    private static final AdManager MANAGER = new AdManager();

    public static AdManager getAdManager() {
        return MANAGER;
    }

    public static class AdManager {
        public String getSdkVersion() {
            return "0";
        }
    }
}
