package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start: a first launch shows the welcome screen and asks for consent; agreeing carries the
 * start on to the bookshelf. Prints what each screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstLaunchAsksForConsentThenOpensTheShelf() throws Exception {
        Intent next = launchAndAgree();
        System.out.println("[start] next screen: " + next.getComponent().getShortClassName());
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
    }

    /** Launches the app and agrees to the consent dialog, as a user does; returns the next screen's intent. */
    public static Intent launchAndAgree() throws Exception {
        // a new process: no preferences object of an earlier test's app
        ReflectionHelpers.setStaticField(SPHelper.class, "sInstance", null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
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

        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the start goes on to the next screen", next);
        return next;
    }
}
