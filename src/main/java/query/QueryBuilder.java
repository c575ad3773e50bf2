package query;

import java.util.Map;

/** Query string of request parameters; see net.UrlQuery (firstKey's pair first, then by name). */
public class QueryBuilder {

    public static String build(Map<String, String> params, String firstKey) {
        return net.UrlQuery.buildQuery(params, firstKey);
    }
}
