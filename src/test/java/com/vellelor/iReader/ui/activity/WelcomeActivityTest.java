package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import server.BackendServer;
import server.TestBackend;

/**
 * The start: a first launch shows the welcome screen and asks for consent; agreeing carries the
 * start on to the bookshelf. Prints what each screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void pickBackendPort() throws Exception {
        TestBackend.port();
    }

    @Test
    public void firstLaunchAsksForConsentThenOpensTheShelf() throws Exception {
        Intent next = launchAndAgree();
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        // the app's Resources are set at attach: looking them up writes no crash report
        File[] reports = new File(PATH.getCacheDir(), "crash").listFiles();
        for (File report : reports == null ? new File[0] : reports) {
            assertFalse(new String(Files.readAllBytes(report.toPath())).contains("mNowResources is null"));
        }
    }

    /** The backend's A/B group switches the onboarding on: a first-time user is asked before the shelf. */
    @Test
    public void firstLaunchOpensTheOnboardingWhenTheAbGroupSwitchesItOn() throws Exception {
        BackendServer.reset();
        BackendServer.setAbGroup("collectUserInfo", ABTestUtil.NEW_VALUE);
        TestBackend.start();
        try {
            // the clock stands still: the onboarding's wait for the A/B group does not time out
            Intent next = launchAndAgree(Duration.ZERO);
            assertEquals(CollectUserInfoActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            BackendServer.reset(); // the group is handed out to this test only
            BackendServer.stop();
        }
    }

    /** A first launch's library opens the select guide when the guide's message (186, 1.5 s on) reaches the main screen. */
    @Test
    public void aFirstLaunchOpensTheSelectGuideOverTheLibrary() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class,
                launchAndAgree().putExtra("navPosition", MainTabConfig.TYPE_BOOKSTORE)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shelf.handleMessage(Message.obtain(null, 186, "1.5秒延时的")); // the top fragment's handler takes the posted one
        Intent guide;
        do {
            guide = shadowOf(shelf).getNextStartedActivity();
            assertNotNull("the select guide opens", guide);
        } while (!SelectBookActivity.class.getName().equals(guide.getComponent().getClassName()));
    }

    /** Launches the app and agrees to the consent dialog, as a user does; returns the next screen's intent. */
    public static Intent launchAndAgree() throws Exception {
        return launchAndAgree(Duration.ofMillis(200));
    }

    /** The same, with the clock moved by {@code step} at each look for the next screen. */
    public static Intent launchAndAgree(Duration step) throws Exception {
        return launchAndAgree(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), step);
    }

    /** The same, started by the given intent (one another app sends). */
    public static Intent launchAndAgree(Intent launch, Duration step) throws Exception {
        TestBackend.port(); // the start's requests go to the test backend's address
        newProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] screen: " + welcome.getClass().getSimpleName());

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent is asked first", consent);
        assertTrue(consent.isShowing());
        TextView message = consent.findViewById(android.R.id.message);
        System.out.println("[start] consent dialog: " + (message == null ? "" : message.getText()));

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ActivityUtil.isPrivacyAgreed());
        return nextScreen(step);
    }

    /**
     * A new process: no preferences objects, A/B results, shown dialog, read-history database,
     * local receivers, shelf-recommended books or shelf cell sizes of an earlier test's app.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SPHelperTemp.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ABTestUtil.class, "abResults", new ConcurrentHashMap<String, String>());
        GlobalFieldRely.isShowingGlobalDialog = false;
        ReflectionHelpers.setStaticField(history.ReadHistoryDb.class, "sInstance", null);
        ReflectionHelpers.setStaticField(history.ReadHistoryDb.class, "sHelper", null);
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        app.shelf.ShelfRecBookManager.instance = null;
        com.torbedor.iReader.bookshelf.ui.BookImageView.sizeInitialized = -1; // the shelf's cells are measured anew, on this test's screen
    }

    /** A later start from the launcher, the consent given at an earlier one: the intent of the screen it goes on to. */
    public static Intent relaunch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return nextScreen(Duration.ofMillis(200));
    }

    /**
     * Touches the middle of {@code v} where its window shows it, as a finger does: a down and an up
     * sent through the window's root view (its decor view), so size, order and cover count. The view
     * must be shown with a size above zero, inside its window.
     */
    public static void tapOnScreen(View v) {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        assertTrue(v + " is shown with a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(v + " is inside its window", x < root.getWidth() && y < root.getHeight() && x >= 0 && y >= 0);
        com.torbedor.iReader.tools.Util.resetLastClickTime(); // an earlier tap is no double tap
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextScreen(Duration step) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start goes on to the next screen", next);
        System.out.println("[start] next screen: " + next.getComponent().getShortClassName());
        return next;
    }
}
