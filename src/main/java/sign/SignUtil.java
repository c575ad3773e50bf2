package sign;

import net.UrlQuery;

import java.util.Map;

/** Query strings of signed requests. */
public class SignUtil {

    /** "k1=v1&k2=v2" with the pair named firstKey first and the values URL-encoded. */
    public static String buildParams(Map<String, String> params, String firstKey) {
        return UrlQuery.buildQuery(params, firstKey);
    }
}
