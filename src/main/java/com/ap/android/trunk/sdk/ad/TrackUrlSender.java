/*
 * Sends a list of tracking URLs one after another, filling in a timestamp, click geometry and
 * click id before each request. send handles only the first URL; the request's after() callback
 * removes that URL and calls send again, so the caller's list is consumed in place and must allow
 * removal.
 */
package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.ad.utils.UrlRequest;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.List;

public class TrackUrlSender
{
    public static final String TAG = "APIADRealTracker";

    /**
     * Ad view size and touch-down/up coordinates that are substituted into the URL's placeholders.
     */
    public static class TrackParams
    {
        public int width;
        public int height;
        public int upX;
        public int upY;
        public int downX;
        public int downY;

        public TrackParams(int width, int height, int upX, int upY, int downX, int downY)
        {
            this.width = width;
            this.height = height;
            this.upX = upX;
            this.upY = upY;
            this.downX = downX;
            this.downY = downY;
        }
    }

    public static void send(final List<String> urls, final TrackParams trackParams, final String clickId)
    {
        // A null or empty list also ends the chain started by the recursive call in after().
        if (urls == null || urls.size() == 0)
        {
            return;
        }

        // e.g. host.example/path?xxx=yyy&ts=$TS&xxx=$TS
        String url = urls.get(0).replaceAll("\\$TS", "" + System.currentTimeMillis());

        // With null params the __WIDTH__ and other geometry placeholders stay literally in the
        // URL.
        if (trackParams != null)
        {
            url = url.replaceAll("__WIDTH__", String.valueOf(trackParams.width))
                    .replaceAll("__HEIGHT__", String.valueOf(trackParams.height))
                    .replaceAll("__DOWN_X__", String.valueOf(trackParams.downX))
                    .replaceAll("__DOWN_Y__", String.valueOf(trackParams.downY))
                    .replaceAll("__UP_X__", String.valueOf(trackParams.upX))
                    .replaceAll("__UP_Y__", String.valueOf(trackParams.upY));
        }

        if (clickId != null)
        {
            url = url.replaceAll("__CLICK_ID__", clickId);
        }

        LogUtils.v(TAG, "doRealTrackStuff(): Url = " + url);

        UrlRequest task = new UrlRequest(url, new HttpRequest.Listener() {
            public void handleResult(String result)
            {
            }

            @Override
            public void before()
            {
            }

            @Override
            public void success(Object obj)
            {
                handleResult((String) obj);
            }

            @Override
            public void cancel()
            {
            }

            @Override
            public void error(String msg)
            {
            }

            @Override
            public void after()
            {
                // 上报后移除第一个地址
                urls.remove(0);
                // Recursing here keeps requests sequential: with three URLs, the second is issued
                // only after the first request's after() runs, and the chain stops once the list
                // is empty.
                send(urls, trackParams, clickId);
            }
        });
        CoreUtils.sendRequest(APCore.getContext(), task);
    }
}
