/*
 * Exercises sign-in flows of the login screen against a backend started fresh before each test and
 * stopped after it, driving views the way a user would. The static helpers carry the shared
 * mechanics. signIn builds a LoginActivity, switches to the phone page and calls enterSmsCode,
 * which requests a code, polls the backend's debug SMS endpoint for it and submits it.
 * waitFinishing then polls until the screen closes. tap clears Util's last-click time before each
 * click, and idle runs 300 ms of main-looper time, so most steps are followed by idling.
 */
package com.torbedor.iReader.account.Login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.login.LocationUtils;
import app.login.LoginRequest;

import server.BackendServer;
import server.TestBackend;

/** Sign-in on the login screen: by phone and SMS code, and by password (set after a code check, then changed); a signed-in user authorizes another app. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Runs on a 360x640 dp screen. The flow goes shelf, mine tab, 未登录, login screen, and then
     * checks the account after the login screen has finished and the shelf has resumed.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneSignInWithSmsCodeStaysAfterTheScreenCloses() throws Exception {
        // launcher, consent, then the mine tab, whose 未登录 asks for sign-in
        ActivityController<ActivityBookShelf> main = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup();
        ActivityBookShelf shelf = main.get();
        // Two seconds of looper time let the shelf's start-up work run before the wall-clock wait
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the start's answers show first: the cold-start book, taken only within 3 s of the start, opens before the tap and not in its place
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WelcomeActivityTest.tapOnScreen(shelf.rootLayout.getTabAt(MainTabConfig.TYPE_MINE));
        idle();
        // what the screen shows (MainTabConfig.currentIndex is static: an earlier test's main screen, still alive in this JVM, may set it)
        View signedOut = findText(shelf.getWindow().getDecorView(), "未登录");
        assertNotNull("the mine page says 未登录; the mine tab " + (shelf.rootLayout.getTabAt(MainTabConfig.TYPE_MINE).isSelected() ? "is" : "is not")
                + " selected, tab " + MainTabConfig.currentIndex + ", user " + Account.getInstance().getUserName(), signedOut);
        WelcomeActivityTest.tapOnScreen(signedOut);
        // The shelf is paused as if the login screen covered it. It is resumed after sign-in, so
        // the mine page can show the user.
        main.pause();
        Intent asked = shadowOf(shelf.getApplication()).getNextStartedActivity();
        // Skips intents the shelf started earlier until the login screen's appears; if none is
        // left, the null intent throws and the test fails.
        while (!LoginActivity.class.getName().equals(asked.getComponent().getClassName())) {
            asked = shadowOf(shelf.getApplication()).getNextStartedActivity();
        }
        String phone = "13800138000";
        // The third argument, 12345, is the malformed number tried first; it must produce the
        // toast checked next.
        LoginActivity activity = signIn(asked, phone, "12345");
        assertTrue("a malformed number is refused", ShadowToast.showedToast("请输入正确的手机号"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the account is reloaded once the screen has closed, and stays signed in
        idle();
        assertEquals(phone, Account.getInstance().getPhone());
        assertFalse(Account.getInstance().getUserName().isEmpty());
        assertTrue(Account.getInstance().isLoggedIn());
        assertTrue(PluginRely.isLoginSuccess());
        main.resume();
        assertNotNull("the mine page shows the user", findText(shelf.getWindow().getDecorView(), Account.getInstance().getUserName()));
    }

    @Test
    public void passwordIsSetSignsInAndChanges() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        String phone = "13900139000";
        // The same ChangePwd intent is opened twice. The first time the screen goes through an SMS
        // code to the set-password view. The second time, after a password has been set, it shows
        // the view taking the old and the new password.
        Intent change = new Intent().putExtra(LoginActivity.EXTRA_LAUNCHER_FOR, LauncherForType.ChangePwd)
                .putExtra(LoginActivity.EXTRA_PHONE_NUM, phone);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, change).setup().get();
        idle();
        // the phone is checked by SMS code, then a new password is set
        enterSmsCode(find(activity.getWindow().getDecorView(), LoginViewPcode.class), false);
        // The set-password view appears only after the backend accepts the code, so it is looked
        // up again in each of up to 100 rounds.
        LoginViewSetPwd setPwd = null;
        for (int i = 0; i < 100 && setPwd == null; i++) {
            Thread.sleep(30);
            idle();
            setPwd = find(activity.getWindow().getDecorView(), LoginViewSetPwd.class);
        }
        setPwd.pwdEdit.setText("secret123");
        tap(setPwd.submitView);
        waitFinishing(activity);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        // the password signs in
        final boolean[] result = new boolean[2];
        LoginRequest request = new LoginRequest();
        request.setListener(new LocationUtils() {
            @Override public void onStart() { }
            @Override public void onResult(boolean success, String json, int code, String msg, String userId, boolean t, boolean e) {
                result[0] = true;
                result[1] = success;
            }
        });
        // Logs in directly through LoginRequest with the phone and the password just set, without
        // the screen.
        request.login(LoginType.TorbedorId, phone, "secret123", null);
        // Waits up to 100 × 30 ms of real time for the callback, without running the looper.
        for (int i = 0; i < 100 && !result[0]; i++) Thread.sleep(30);
        assertTrue("password sign-in succeeds", result[1]);
        assertEquals(phone, Account.getInstance().getPhone());

        // the change page takes the old and the new password
        activity = Robolectric.buildActivity(LoginActivity.class, change).setup().get();
        idle();
        LoginViewChangePwdByPwd byPwd = find(activity.getWindow().getDecorView(), LoginViewChangePwdByPwd.class);
        byPwd.oldPwdInput.setText("secret123");
        byPwd.newPwdInput.setText("secret456");
        tap(byPwd.submitButton);
        waitFinishing(activity);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A task passed to startLogin belongs to that login screen. If the user backs out and the
     * screen is destroyed, a later sign-in through a different login screen must not run it.
     */
    @Test
    public void aLoginScreenLeftWithoutSigningInRunsNoTaskAtALaterSignIn() throws Exception {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, WelcomeActivityTest.launchAndAgree()).setup().get();
        final boolean[] ran = {false};
        AccountHelper.startLogin(shelf, null, () -> ran[0] = true);
        Intent asked = shadowOf(shelf.getApplication()).getNextStartedActivity();
        while (!LoginActivity.class.getName().equals(asked.getComponent().getClassName())) {
            asked = shadowOf(shelf.getApplication()).getNextStartedActivity();
        }
        // the user backs out of the login screen, and signs in later from elsewhere
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class, asked).setup();
        idle();
        left.get().onBackPressed();
        idle();
        // The screen goes through pause, stop and destroy before the later sign-in, so the check
        // covers the task after its screen is gone.
        left.pause().stop().destroy();
        // Signs in on a new LoginActivity built from an empty intent, not from the one startLogin
        // started.
        signIn("13700137000");
        idle();
        assertTrue(Account.getInstance().isLoggedIn());
        assertFalse("the task of the login screen left before runs", ran[0]);
    }

    @Test
    public void anotherAppIsAuthorizedOnlyWhenTheUserConfirms() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        signIn("13600136000");
        idle();
        Application app = RuntimeEnvironment.getApplication();
        AuthToken[] granted = new AuthToken[1];
        // requestAuth runs on its own thread, so the test can drive the AuthorActivity it starts.
        // The token is read only after the confirm tap and a join of up to 5 s.
        Thread asker = new Thread(() -> granted[0] = AccountService.requestAuth(app, "app1", app.getPackageName(), "sign", 1));
        asker.start();
        Intent asked = null;
        // Polls the started intents every 20 ms, up to 100 times, until the AuthorActivity's
        // appears; intents for other screens are dropped.
        for (int i = 0; i < 100 && (asked == null || !AuthorActivity.class.getName().equals(asked.getComponent().getClassName())); i++) {
            Thread.sleep(20);
            asked = shadowOf(app).getNextStartedActivity();
        }
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, asked).setup().get();
        // the token comes from the backend and the screen's timeout passes; the user has not confirmed
        for (int i = 0; i < 100 && (author.pendingSteps & AuthorActivity.STEP_AUTH_DONE) == 0; i++) {
            Thread.sleep(30);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("authorized without the user's confirm", author.isFinishing());
        tap(author.submitButton);
        asker.join(5000);
        assertTrue(author.isFinishing());
        assertNotNull(granted[0].getAccessToken());
    }

    /** Signs phone in on the login screen's phone page, as a user does (the code comes from the backend). */
    public static LoginActivity signIn(String phone) throws Exception {
        return signIn(new Intent(), phone, null);
    }

    /** The same, first trying a malformed number, which is refused before any request. */
    private static LoginActivity signIn(Intent asked, String phone, String malformed) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        idle();
        // Tapping the 手机号 text switches to the phone page; the assert then checks that the
        // ViewPager's current page is PAGE_PHONE.
        tap(findText(activity.getWindow().getDecorView(), "手机号"));
        LoginViewPcode form = find(activity.getWindow().getDecorView(), LoginViewPcode.class);
        assertEquals("the phone page is shown", LoginFragment.PAGE_PHONE, find(activity.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
        // With the malformed number entered, the get-code tap shows the toast that the caller
        // checks; no code is entered for that number.
        if (malformed != null) {
            form.phoneEdit.setText(malformed);
            tap(form.getCodeView);
        }
        form.phoneEdit.setText(phone);
        enterSmsCode(form, true);
        waitFinishing(activity);
        return activity;
    }

    /** Asks for a code, reads it from the backend, enters it and agrees to the terms when asked. */
    private static void enterSmsCode(LoginViewPcode form, boolean askAgreement) throws Exception {
        tap(form.getCodeView);
        String code = null;
        // Polls the backend's debug endpoint up to 50 times, 50 ms apart, for the code sent to the
        // form's phone. A code is taken only when the reply's code field is 0, from body.code. If
        // none arrives, null is entered and the later finish check fails.
        for (int i = 0; i < 50 && code == null; i++) {
            Thread.sleep(50);
            JSONObject sms = new JSONObject(read(URL.URL_BASE + "/debug/sms?phone=" + form.getPhone()));
            if (sms.optInt("code") == 0) code = sms.getJSONObject("body").getString("code");
        }
        form.codeEdit.setText(code);
        tap(form.submitView);
        // the agreement is asked first; agreeing carries the sign-in on
        if (askAgreement) tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意并登录"));
    }

    /**
     * Up to 100 rounds of a 30 ms sleep and a 300 ms idle, then asserts that the activity is
     * finishing.
     */
    private static void waitFinishing(Activity activity) throws Exception {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue("the screen closes on success", activity.isFinishing());
    }

    private static String read(String url) throws Exception {
        // A blocking GET on the test thread, with the whole body decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Clears Util's last-click time first, so a tap that closely follows another is handled like
     * the first one.
     */
    public static void tap(View v) {
        Util.resetLastClickTime();
        v.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first view of the given type. It checks the view itself
     * before its children, in child order, and returns null when nothing matches.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The same depth-first order, matching a TextView whose text equals the string exactly;
     * returns null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
