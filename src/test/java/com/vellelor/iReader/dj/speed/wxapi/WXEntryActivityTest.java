/*
 * Drives WeChat sign-in under Robolectric, after consent. A fake WeChat package is installed, the
 * login screen's WeChat button is ticked and tapped, and a hand-built successful auth response is
 * delivered to WXEntryActivity. The test then waits for the login screen to finish with RESULT_OK
 * and for the account to report a successful login.
 */
package com.vellelor.iReader.dj.speed.wxapi;

import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.idle;
import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.tap;
import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.BackendServer;
import server.TestBackend;

/** WeChat sign-in: the login screen asks WeChat, and WeChat's answer arrives at WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Paired with stopBackend: each test starts on a freshly started backend, which is stopped
        // again after it.
        TestBackend.startFresh();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void weChatAuthAnswerSignsIn() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        installWeChat();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        LoginViewDefaultWX page = find(login.getWindow().getDecorView(), LoginViewDefaultWX.class);
        WelcomeActivityTest.tapOnScreen(page.allowTextView); // the label beside the box ticks it
        assertTrue(page.allowCheckBox.isChecked());
        tap(page.weixinLoginButton);
        // Tapping only hands the request to WeChat, so the login screen stays open until an answer
        // arrives.
        assertFalse(login.isFinishing());

        // ERR_OK with a code is the successful answer; fromWeChat wraps it in the intent extras
        // that come with a WeChat response.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-auth-code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                WXPayEntryActivityTest.fromWeChat(WXEntryActivity.class, answer)).setup().get();
        // WXEntryActivity closes as soon as setup has passed it the answer.
        assertTrue(entry.isFinishing());
        // Polls up to 100 times, each a 30 ms wall-clock sleep and then a main-looper idle, about
        // 3 s in all. This lets work running off the main thread finish and post back before the
        // login screen is checked.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue("signed in, the login screen closes", login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Account.getInstance().isLoginSuccess());
    }

    /** A WeChat app signed as the SDK expects. */
    public static void installWeChat() throws Exception {
        // Reading the SDK's own signature constant keeps the fake package's signature equal to
        // whatever value the SDK compares against.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        // Registered with the shadow package manager, so lookups of com.tencent.mm in this test's
        // app find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
