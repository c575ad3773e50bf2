/*
 * Tests the gold reading timer under Robolectric. Each test loads a timing config into a fresh
 * GoldHelper, and idle advances the main looper's clock instead of waiting in real time. Sign-in
 * is switched by writing Account's private loginSuccess field through reflection. tearDown stops
 * every timer and restores the sign-in value captured when the test instance was built, so later
 * tests start clean.
 */
package app.gold.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold.task.GoldHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The counting rules: nothing is counted for a signed-out reader, a reopen within 2 s costs 5 s of
 * no counting, and the last task of the chain ends the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTimingTest {
    /**
     * Read at construction, before any test changes it, so tearDown can put it back.
     */
    private final boolean wasSignedIn = Account.getInstance().isLoginSuccess();

    @After
    public void tearDown() throws Exception {
        BaseTiming.stopAll();
        signedIn(wasSignedIn);
    }

    @Test
    public void signInPenaltyAndTheLastTask() throws Exception {
        GoldHelper.instance = null;
        // A timeType 1 group with two tasks: 5 s for 5 coins, then 6 s for 7 coins. Each task's id
        // sits under the empty key.
        GoldHelper.applyConfig(GoldHelper.getInstance(), "{\"code\":0,\"body\":{\"config\":[{\"timeType\":\"1\","
                + "\"incrId\":\"7\",\"config\":[{\"\":\"71\",\"coin\":5,\"time\":5},{\"\":\"72\",\"coin\":7,\"time\":6}]}]}}", false);
        final List<String> events = new ArrayList<>();
        BookBrowserTiming timing = BookBrowserTiming.create("1");
        timing.setProgressCallback(new TimingCallback() {
            public void onGoldNumChanged(int count) { }
            public void onProgressChange(int progress) { }
            public void onStartTiming() { }
            public void onCompleteSingleTiming(String text) { events.add(text); }
            public void onCompleteAllTiming() { events.add("all"); }
        });

        // Signed out first: startTiming and start both run, yet 3 s of looper time add no
        // progress.
        signedIn(false);
        timing.startTiming();
        timing.start();
        idle(3000);
        assertEquals("a signed-out reader earns nothing", 0, timing.progress);

        signedIn(true);
        // Two starts in a row form a reopen within 2 s, which triggers the 5 s of no counting.
        timing.start(); // the chapter opens
        timing.start(); // and is turned again at once
        idle(4000);
        assertEquals("the quick reopen is penalised", 0, timing.progress);
        // 4 s of the 5 s penalty have already passed, so 1 s remains, and the first task needs 5 s
        // more. 6.5 s covers both and completes exactly one task, whose text contains its 5.
        idle(6500); // 1 s of penalty left, then the 5 s task
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("5"));
        // Another 6.5 s covers the 6 s second task. Because it is the last task,
        // onCompleteAllTiming adds "all" and the timer must be gone from ACTIVE_TIMINGS.
        idle(6500); // the next task goes on from there
        assertEquals("all", events.get(events.size() - 1));
        assertFalse("the timer stops after the last task", BaseTiming.ACTIVE_TIMINGS.contains(timing));
    }

    @Test
    public void aGroupWithoutTasksLeavesTheNextGroupsLoaded() {
        GoldHelper.instance = null;
        // The first group has timeType 2 and an empty task list; the type-1 group after it must
        // still load, with task 91 as its current task.
        GoldHelper.applyConfig(GoldHelper.getInstance(), "{\"code\":0,\"body\":{\"config\":["
                + "{\"timeType\":\"2\",\"incrId\":\"8\",\"config\":[]},"
                + "{\"timeType\":\"1\",\"incrId\":\"9\",\"config\":[{\"\":\"91\",\"coin\":5,\"time\":5}]}]}}", false);
        assertEquals("91", GoldHelper.getInstance().getCurTask("1").getTaskId());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void signedIn(boolean in) throws Exception {
        // loginSuccess is private, so it is opened by reflection and set on the Account singleton.
        Field field = Account.class.getDeclaredField("loginSuccess");
        field.setAccessible(true);
        field.set(Account.getInstance(), in);
    }
}
