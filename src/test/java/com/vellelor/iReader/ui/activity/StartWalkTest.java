package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragmentTest;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;
import server.TestBackend;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the main screen's tabs, the shelf's
 * menu and the sign-in screen. Each control they show is laid out with a size, inside the window, and
 * is what a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void eachControlOnTheWayFromTheStartIsReachedByATouch() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup().get();
        idle();
        for (int tab = 0; tab < shelf.rootLayout.getTabCount(); tab++) {
            Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
            WelcomeActivityTest.tapOnScreen(shelf.rootLayout.getTabAt(tab));
            idle();
            checkControls(shelf.getWindow().getDecorView(), "tab " + tab);
        }

        WelcomeActivityTest.tapOnScreen(shelf.rootLayout.getTabAt(MainTabConfig.TYPE_SHELF));
        WelcomeActivityTest.tapOnScreen(BookShelfFragmentTest.menuButton(shelf.getWindow().getDecorView()));
        checkControls(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "the shelf's menu");
        ShadowDialog.getLatestDialog().dismiss();

        Thread.sleep(550);
        WelcomeActivityTest.tapOnScreen(shelf.rootLayout.getTabAt(MainTabConfig.TYPE_MINE));
        idle();
        WelcomeActivityTest.tapOnScreen(CollectUserInfoActivityTest.findText(shelf.getWindow().getDecorView(), "未登录"));
        Intent asked;
        do {
            asked = shadowOf(shelf.getApplication()).getNextStartedActivity();
            assertNotNull("未登录 opens the sign-in screen", asked);
        } while (!LoginActivity.class.getName().equals(asked.getComponent().getClassName()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        idle();
        checkControls(login.getWindow().getDecorView(), "sign-in");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Each shown view under v that takes clicks: a size, its middle inside the window, and a touch there reaches it first. */
    private static void checkControls(View v, String where) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()) && scrolledAway(v)) {
            return;
        }
        if (v.hasOnClickListeners()) {
            String name = where + ": " + v + (v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "");
            assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            View root = v.getRootView();
            assertTrue(name + " is inside the window", x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
            View reached = touched(root, x, y);
            for (View p = reached; p != v; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                assertNotNull(name + " is reached by a touch at its middle, not " + reached, p);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            checkControls(((ViewGroup) v).getChildAt(i), where);
        }
    }

    /** Whether a parent of v scrolls (a pager, a list, a scroll view): a view outside it is reached by scrolling. */
    private static boolean scrolledAway(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            View g = (View) p;
            if (g.canScrollHorizontally(1) || g.canScrollHorizontally(-1) || g.canScrollVertically(1) || g.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    /** The view that a touch at (x, y) of the window goes to: the last-drawn shown view there that takes clicks. */
    private static View touched(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
            return null;
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View hit = touched(((ViewGroup) v).getChildAt(i), x, y);
            if (hit != null) {
                return hit;
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }
}
