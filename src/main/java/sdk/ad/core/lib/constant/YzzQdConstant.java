package sdk.ad.core.lib.constant;

/**
 * Intent keys of the yzz ad pages.
 */
public class YzzQdConstant {
    /** The page address passed to the speed web page. */
    public static final String URL_KEY = "yzz_url";
}
