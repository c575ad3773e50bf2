package cn.vlion.ad.inland.base.util.init;

/**
 * Stand-in for the Vlion (RS) ad SDK, which is not available here: it is never started and serves
 * no ads; only its version can be asked.
 */
public class VlionSDkManager {

    private static final VlionSDkManager INSTANCE = new VlionSDkManager();

    public static VlionSDkManager getInstance() {
        return INSTANCE;
    }

    public String getSdkVersionName() {
        return "0";
    }
}
