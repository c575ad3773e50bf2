package com.evrovan.feedads.adpage;

import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.feedads.data.request.DomainConfig;
import com.evrovan.feedads.data.request.TrackingRequest;

/**
 * Reports download steps of a landing-page download (102 start, 103 finished, 104 installed,
 * 111 paused, 112 resumed) with the sgpv, sgacc and sgpid values taken from the download link.
 */
public class AdPageReporter {

    public static void report(String sgpv, String sgacc, String sgpid, String type) {
        String base = DomainConfig.getInstance().getReportUrl();
        // Without a report address or the link's ids there is nothing to report.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(sgpv)) {
            return;
        }
        Uri uri = Uri.parse(base).buildUpon()
                .appendQueryParameter("sgpv", sgpv)
                .appendQueryParameter("sgacc", sgacc == null ? "" : sgacc)
                .appendQueryParameter("sgpid", sgpid == null ? "" : sgpid)
                .appendQueryParameter("type", type)
                .build();
        TrackingRequest.send(uri.toString());
    }
}
