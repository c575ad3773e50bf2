package com.torbedor.iReader.account;

import java.util.Map;

/** Request parameters that account-bound calls made at start-up carry. */
public class StartupTaskRunner {

    /** Adds the account parameters and the signature ("timestamp", "sign") for a call to url. */
    public static void prepareParams(String url, Map<String, String> params) {
        AccountParamUtil.appendSignParams(params);
    }
}
