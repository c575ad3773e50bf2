/*
 * Drives the about page under Robolectric. One test checks the version line, then clicks the
 * privacy policy and user agreement entries and checks the url extra of each started activity. The
 * other signs a phone user in against a freshly started test backend, taps logout and confirms the
 * dialog. It then checks the account and the logout button's visibility. The main looper is idled
 * after each action so that posted work runs before the assertions.
 */
package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivityTest;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestBackend;

/** The about page shows the app's version and opens the privacy policy and user agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {

    @Test
    public void showsVersionAndOpensThePolicyPages() throws Exception {
        // Each test passes the welcome screen and its agreement before it builds the about page.
        WelcomeActivityTest.launchAndAgree();
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String version = ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString();
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // Expected form: the about_version label, a full-width colon, the package's versionName, a
        // space and an opening parenthesis. Whatever follows inside the parenthesis is not
        // checked.
        assertTrue(version, version.startsWith(about.getString(R.string.about_version) + "：" + versionName + " ("));

        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        about.findViewById(R.id.about_privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the second click's
        // check sees only its own start.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertNotNull("the privacy policy opens", next);
        assertEquals(URL.URL_PRIVACY_AGREEMENT_SUMMARY, next.getStringExtra("url"));

        Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
        about.findViewById(R.id.about_legal_provision).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(about).getNextStartedActivity();
        assertNotNull("the user agreement opens", next);
        assertEquals(URL.URL_USE_PROTOCOL, next.getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSignedInUserLogsOutFromThePage() throws Exception {
        TestBackend.startFresh();
        try {
            WelcomeActivityTest.launchAndAgree();
            // Signs in against the fresh backend; the next assertion confirms the sign-in took
            // effect before the page is built.
            LoginActivityTest.signIn("13300133000");
            assertTrue(Account.getInstance().isLoggedIn());
            ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View logout = about.findViewById(R.id.logout);
            WelcomeActivityTest.tapOnScreen(logout);
            // Confirms with the dialog's 确定 button; the logout tap opened the dialog, so it is the
            // latest one.
            WelcomeActivityTest.tapOnScreen(CollectUserInfoActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
            assertFalse("logged out", Account.getInstance().isLoggedIn());
            assertEquals(View.GONE, logout.getVisibility());
        } finally {
            // The server is stopped in finally so that it does not outlive a failing assertion.
            server.BackendServer.stop();
        }
    }
}
