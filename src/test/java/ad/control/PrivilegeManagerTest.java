/*
 * Walks one privilege life cycle against a fresh test backend. The test resets process state and
 * the PrivilegeManager singleton, asks PermissionManager to refresh, and polls until the order URL
 * has been stored. It then writes an active privilege and drops the singleton to stand for a
 * restart. Ads are expected to be prevented until the expire time is moved into the past. tearDown
 * stops the backend after the test.
 */
package ad.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import privilege.PermissionManager;
import server.BackendServer;
import server.TestBackend;

/**
 * Ad-free privileges: the shelf's refresh fetches them from the backend and stores them; a stored
 * active privilege survives a restart and stops ads (AdUtil.isPreventAd, which the splash checks).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeManagerTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void fetchedStoredAndCheckedBeforeAds() throws Exception {
        TestBackend.startFresh();
        com.vellelor.iReader.ui.activity.WelcomeActivityTest.newProcess();
        com.torbedor.iReader.app.APP.setCurrActivity(null);
        PrivilegeManager.mInstance = null;

        PermissionManager.getInstance().refreshPrivilege();
        // Polls at most 100 times with 50 ms of sleep plus 50 ms of main-looper time each round,
        // so both background work and posted main-thread work can finish.
        for (int i = 0; i < 100 && PrivilegeSp.getFullScreenOrderUrl().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(PrivilegeSp.getFullScreenOrderUrl().endsWith("/page/vip"));
        assertTrue(PrivilegeManager.getInstance().getOrderUrl(PrivilegeConstants.screenHalf).endsWith("/page/vip?half=1"));
        assertEquals(PrivilegeConstants.statusInactive, PrivilegeSp.getStatus());
        assertFalse("no VIP bought: ads may show", AdUtil.isPreventAd());

        // Expire times are in seconds, so this is now plus one hour.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        PrivilegeManager.getInstance().updatePrivilege(PrivilegeConstants.statusActive, inAnHour, "", "", "2099-01-01");
        PrivilegeManager.mInstance = null; // a restart reads the stored (encrypted) expire time
        assertTrue(PrivilegeManager.getInstance().isVipActive(false));
        assertEquals(inAnHour, PrivilegeManager.getInstance().vipState.getExpireTime());
        assertTrue("an active privilege stops ads", AdUtil.isPreventAd());

        // inAnHour - 7200 is one hour ago: with the same active status, the privilege now counts
        // as expired.
        PrivilegeManager.getInstance().updatePrivilege(PrivilegeConstants.statusActive, inAnHour - 7200, "", "", "");
        assertFalse("an expired privilege no longer counts", AdUtil.isPreventAd());
    }
}
