package com.torbedor.iReader.ui.presenter;

import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.idle;
import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.tap;
import static com.torbedor.iReader.account.Login.ui.LoginActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.Login.ui.LoginViewDefaultWX;
import com.torbedor.iReader.account.LoginType;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.torbedor.iReader.ui.fragment.LoginFragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import login.verify.OneKeyLoginManager;

/** One-key and WeChat sign-in from the login screen: without the carrier SDK or WeChat both fail and say so. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    @Test
    public void oneKeyAndWeChatSignInHandleTheirFailures() throws Exception {
        WelcomeActivityTest.launchAndAgree();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();

        // WeChat: the agreement box is ticked, then the WeChat button; no WeChat app is installed
        LoginViewDefaultWX wx = find(root, LoginViewDefaultWX.class);
        tap(wx.allowCheckBox);
        tap(wx.weixinLoginButton);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // one-key: the carrier check fails, so the screen switches to the phone form
        ViewPager pages = find(root, ViewPager.class);
        assertEquals(LoginFragment.PAGE_LOGIN, pages.getCurrentItem());
        ((LoginPresenter) activity.loginFragment.getPresenter()).doLogin(LoginType.PlatformPhone);
        idle();
        assertEquals("falls back to the phone form", LoginFragment.PAGE_PHONE, pages.getCurrentItem());
        assertNull(OneKeyLoginManager.getInstance().loginCallback);
        assertFalse(activity.isFinishing());
    }
}
