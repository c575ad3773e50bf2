/*
 * Covers AdUtil's static gates for ads, with VIP privileges cleared before each test.
 * showDecisions passes an AdProxy stub that records every position it is asked about. It checks
 * which calls return early without asking the module, and that all-ads free time set by
 * updateNoAdTime blocks the pop-screen ad. adFreeTimeAndDailyCounts reads back the stored no-ad
 * times, formats durations, and checks that the per-day counters restart on another day. Both
 * tests end by setting the no-ad times back to zero.
 */
package com.torbedor.iReader.module.idriver.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.proxy.AdProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules ads are gated by: which questions reach the ad module, ad-free time (only the
 * all-ads part stops ads), and the per-day counters (a count from another day reads as 0).
 */
@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    /** A user without VIP: no privilege, and none that an earlier listen or video granted on this device. */
    @Before
    public void noVip() {
        // Clearing the singleton field forces getInstance to build a new manager, so privileges
        // held by an earlier test's instance don't leak into this one.
        ad.control.PrivilegeManager.mInstance = null;
        ad.control.PrivilegeManager.getInstance().adVip.clearVip();
        ad.control.PrivilegeManager.getInstance().ttsVip.clearVip();
    }

    @Test
    public void showDecisions() {
        final List<String> asked = new ArrayList<>();
        AdProxy module = new AdProxy() {
            @Override
            public boolean isShowAd(Bundle param) {
                asked.add(param.getString("position_id"));
                return true;
            }
        };
        // A null module never shows an ad.
        assertFalse(AdUtil.isShowAd((AdProxy) null, "PAGES"));
        assertTrue("no position: nothing to judge", AdUtil.isShowAd(module, new Bundle()));
        assertFalse("no param: no interstitial", AdUtil.isShowInterstitialAd(module, null));
        // None of the three calls above reached the stub's isShowAd, because each returned before
        // asking the module.
        assertTrue(asked.isEmpty());

        Bundle pop = new Bundle();
        pop.putString("position_id", "POP_SCREEN");
        // The arguments are the flag, the all-ads time and the page-only ("mix") time. With both
        // times at 0, the pop ad is left to the module, and the module says yes.
        AdUtil.updateNoAdTime(false, 0, 0);
        assertTrue(AdUtil.isShowScreenPopAd(module, pop));
        // 60,000 ms of all-ads free time makes isShowScreenPopAd answer false without asking the
        // module; asked still holds only the first position.
        AdUtil.updateNoAdTime(false, 60_000, 0);
        assertFalse("ad-free time stops the pop ad", AdUtil.isShowScreenPopAd(module, pop));
        assertEquals(List.of("POP_SCREEN"), asked);
        // The no-ad time is set back to zero so later tests start with ads allowed.
        AdUtil.updateNoAdTime(false, 0, 0);
    }

    @Test
    public void adFreeTimeAndDailyCounts() {
        // A negative all-ads time of -5 reads back as 0, the 90,000 ms page-only time is kept, and
        // the true flag is stored as consume_by_read.
        AdUtil.updateNoAdTime(true, -5, 90_000);
        Bundle info = AdUtil.getNoAdTimeInfo();
        assertEquals(0, info.getLong("param_no_ad_time_all"));
        assertEquals(90_000, info.getLong("param_no_ad_time_mix"));
        assertTrue(info.getBoolean("param_exempt_ad_read_time_consume_by_read"));
        assertFalse("page-only ad-free time leaves other ads on", AdUtil.isPreventAd());
        // 90,000 ms is 90 s, which is 1 minute 30 seconds and formats as "01:30". 3,605,000 ms is
        // 3605 s, which is 1 h 0 min 5 s and formats as "01:00:05": an hours field appears only
        // when there are hours.
        assertEquals("01:30", AdUtil.getTimeFormatNoZero(90_000));
        assertEquals("01:00:05", AdUtil.getTimeFormatNoZero(3_605_000));

        AdUtil.setTodayCount("k_video");
        AdUtil.setTodayCount("k_video");
        assertEquals(2, AdUtil.getTodayCount("k_video"));
        // The counter is overwritten with a value stamped for another day that carries 7.
        // getTodayCount ignores it, and the next setTodayCount starts again at 1.
        SPHelperTemp.getInstance().setString("k_video", "Jan 1, 2001_7");
        assertEquals("yesterday's count starts over", 0, AdUtil.getTodayCount("k_video"));
        AdUtil.setTodayCount("k_video");
        assertEquals(1, AdUtil.getTodayCount("k_video"));
        AdUtil.updateNoAdTime(false, 0, 0);
    }
}
