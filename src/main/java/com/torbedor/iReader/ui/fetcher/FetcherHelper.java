package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Invalidates what the operation fetchers (gold, books, pendants) got earlier, e.g. after an app
 * update: a fetcher whose last fetch is older than {@link #getRefreshTime()} fetches again.
 */
public class FetcherHelper {

    private static final String KEY_REFRESH_TIME = "fetcher_refresh_time";

    private FetcherHelper() {
    }

    /**
     * Marks all data fetched so far as stale.
     *
     * @param force whether the caller wants the fetch now; either way the data is stale from now.
     */
    public static void refresh(boolean force) {
        SPHelperTemp.getInstance().setLong(KEY_REFRESH_TIME, System.currentTimeMillis());
    }

    public static long getRefreshTime() {
        return SPHelperTemp.getInstance().getLong(KEY_REFRESH_TIME, 0L);
    }
}
