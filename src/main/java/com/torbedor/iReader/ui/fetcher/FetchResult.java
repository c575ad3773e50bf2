/*
 * Maps the response body onto FloatInfo, with the server's "url" key stored as the target;
 * optString gives "" for absent keys, and a null body gives a null result.
 */
package com.torbedor.iReader.ui.fetcher;

import org.json.JSONObject;

/** The shelf's float entry as fetched from the server. */
public class FetchResult extends FloatInfo {

    public static FetchResult parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FetchResult r = new FetchResult();
        r.id = json.optString("id");
        r.name = json.optString("name");
        r.blockId = json.optString("blockId");
        r.blockName = json.optString("blockName");
        r.target = json.optString("url");
        return r;
    }
}
