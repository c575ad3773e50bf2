/*
 * Tests how MultiPushAgent chooses and switches push agents against a test backend. The first test
 * makes the device a Xiaomi with a fixed ANDROID_ID, goes through consent, and waits until the
 * Xiaomi agent is in use and its alias is bound at the backend. The second test hands counting
 * agents to switchAgent directly. A new agent must be registered and bound once, and a bound agent
 * must not be bound again. A switch to the platform name already in use must be ignored. A real
 * switch must turn the old agent off, and the old agent's late bound flag must not stop the new
 * agent from binding.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import server.BackendServer;
import server.TestBackend;

/**
 * Push registration as the start starts it (consent, then PushManager.init): OPPO push is tried
 * first, and on another maker's device the agent for that maker takes over, registers and binds
 * its token at the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPushAgentTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void aXiaomiDeviceRegistersWithXiaomiPush() throws Exception {
        // The manufacturer is set before launchAndAgree, because the agent is chosen during the
        // startup that it triggers.
        ShadowBuild.setManufacturer("Xiaomi");
        // a device's own id, which Xiaomi push binds as the alias
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WelcomeActivityTest.launchAndAgree();

        // The loop waits up to 200 rounds, each advancing the looper 100 ms and sleeping 50 ms,
        // until the Xiaomi agent is active and the alias is bound.
        for (int i = 0; i < 200 && !("xiaomi".equals(MultiPushAgent.getInstance().getPlatformName())
                && PushManager.getInstance().isAliasBound()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        assertEquals("xiaomi", MultiPushAgent.getInstance().getPlatformName());
        assertEquals(11, MultiPushAgent.getInstance().getPlatformCode());
        assertTrue(PushManager.getInstance().isRegistered());
        assertTrue("the token is bound at the backend", PushManager.getInstance().isAliasBound());
    }

    /** An agent that counts the calls it gets. */
    static class CountingAgent extends PushAgent2 {
        /**
         * The name is what getPlatformName returns, and switchAgent compares platforms by that
         * name. The counters are plain ints, read on the test thread right after the synchronous
         * calls that change them.
         */
        final String name;
        int registers, binds, disables;

        CountingAgent(String name) {
            this.name = name;
        }

        @Override public String getAppKey() { return "key"; }
        @Override public String getPlatformName() { return name; }
        @Override public int getPlatformCode() { return 0; }
        @Override public void register(android.content.Context context) { registers++; }
        @Override public void bindAlias(android.content.Context context, String account) { binds++; }
        @Override public void enablePush(android.content.Context context) { }
        @Override public void disablePush(android.content.Context context) { disables++; }
    }

    @Test
    public void aSwitchReplacesTheAgentOnceAndOnlyItsBindCounts() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        MultiPushAgent multi = MultiPushAgent.getInstance();
        CountingAgent first = new CountingAgent("first");
        // switchAgent registers and binds the new agent synchronously, so the counts can be
        // checked straight after the call.
        multi.switchAgent(first);
        assertEquals(1, first.registers);
        assertEquals("the new agent binds at once", 1, first.binds);
        // Once the active agent is marked bound, a further bindAlias does not reach it.
        multi.setAliasBound(first, true);
        multi.bindAlias(RuntimeEnvironment.getApplication(), "device");
        assertEquals("bound: no second bind", 1, first.binds);

        // This is a different instance with the same name, so it is treated as the platform
        // already in use and never registered.
        CountingAgent samePlatform = new CountingAgent("first");
        multi.switchAgent(samePlatform);
        assertEquals("a fallback to the platform in use is ignored", 0, samePlatform.registers);

        CountingAgent second = new CountingAgent("second");
        multi.switchAgent(second);
        assertTrue("the old agent is turned off", first.disables > 0);
        assertEquals("second", multi.getPlatformName());
        assertEquals(1, second.binds);
        // The bound flag is set for the replaced agent, so it does not cover the active one;
        // bindAlias then reaches the second agent, and its count goes from 1 to 2.
        multi.setAliasBound(first, true);
        multi.bindAlias(RuntimeEnvironment.getApplication(), "device");
        assertEquals("a late result of the old agent does not count", 2, second.binds);
    }
}
