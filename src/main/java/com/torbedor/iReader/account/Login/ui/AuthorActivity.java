/*
 * A confirmation screen that gives another app an auth token for the signed-in account. onCreate
 * checks the caller's app id, package name and signature. If there is no account or token, it
 * opens LoginActivity; otherwise loadAuthorInfo fills the screen and starts requestAuthCode. The
 * screen succeeds only when two bits in pendingSteps are both set: the user tapping submit and the
 * auth step completing. addStep checks this after each step. Every outcome, success or failure,
 * goes through finishWithResult, which publishes the result under AccountService.authLock and
 * wakes a waiting thread before closing the activity.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountService;
import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.AvatartFrameView;

import app.login.AuthTokenListener;
import app.login.AuthTokenRequest;
import app.login.ProxyChecker;

public class AuthorActivity extends ActivityBase {
    public static final String EXTRA_APP_ID       = "appId";
    public static final String EXTRA_PACKAGE_SIGN = "packageSign";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHOW_LOGIN   = "showLogin";
    public static final String EXTRA_AUTH_FLAG    = "authFlag";

    public static final String TING_READER_PACKAGE = "com.torbedor.tingreader";

    public static final String EMPTY_STRING        = "";
    /**
     * MSG_TIMEOUT is posted once in onCreate, TIMEOUT_MILLIS after the parameter check, and every
     * cancel path removes it before finishing.
     */
    public static final int     MSG_TIMEOUT         = 0x30000;
    public static final int    TIMEOUT_MILLIS      = 3000;
    /**
     * Auth error code that sends the user back to LoginActivity instead of counting the auth step.
     */
    public static final int    CODE_ACCOUNT_NOT_FOUND = 6;

    public Button          submitButton;
    public TextView        appNameText;
    public ImageView       appIconView;
    public TextView        nickText;
    public AvatartFrameView    avatarView;
    public ImageView           ireaderIconView;
    public String          appId;
    public String          packageName;
    public String packageSign;

    /**
     * Bit set of completed steps, OR-ed in by addStep; STEP_ALL_READY is 1 | 2 = 3.
     */
    public          int pendingSteps = 0;
    public static final int STEP_NONE         = 0;
    public static final int STEP_LOGIN_DONE   = 1;
    public static final int STEP_ACCOUNT_READY = STEP_LOGIN_DONE;
    public static final int STEP_AUTH_DONE    = 2;
    public static final int STEP_ALL_READY    = STEP_ACCOUNT_READY | STEP_AUTH_DONE;

    public AuthToken authToken;
    public boolean       authStarted;
    public int authFlag;

    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // Only the submit button confirms for the user; the timeout adds no step.
                    addStep(STEP_NONE);
                    break;
                default:
                    break;
            }
        }
    };

    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            addStep(STEP_LOGIN_DONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public OnUiHeaderClickListener headerClickListener = new OnUiHeaderClickListener() {
        @Override
        public void onClick(Position pos) {
            switch (pos) {
                case left:
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    // -10 is the code set on each user-cancel path: this header button, the
                    // navigation click and the back press.
                    authToken.setErrorCode(-10);
                    finishWithResult(false);
                    break;
                default:
                    break;
            }
        }
    };

    public AuthTokenListener loginCallback = new AuthTokenListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(boolean success, int code, AuthToken authToken, String errMsg) {
            if (success) {
                // On success the callback's token replaces the activity's own, and that
                // replacement is what finishWithResult stores under appId.
                AuthorActivity.this.authToken = authToken;
                addStep(STEP_AUTH_DONE);
            } else {
                // On failure the callback's error code is copied into the activity's token. Code 6
                // reopens the login screen. Any other failure still marks the auth step, so the
                // submit tap can end the screen while the code travels in authToken.
                if ((!success && authStarted && Device.NET_NONE != Device.getNetType())) {
                    if (authToken!=null && AuthorActivity.this.authToken!=null) {
                        AuthorActivity.this.authToken.setErrorCode(authToken.getErrorCode());
                    }
                    if (authToken!=null && CODE_ACCOUNT_NOT_FOUND == authToken.getErrorCode()) {
                        startLoginActivity();
                    } else {
                        addStep(STEP_AUTH_DONE);
                    }
                } else {
                    if (authToken!=null && AuthorActivity.this.authToken!=null) {
                        AuthorActivity.this.authToken.setErrorCode(authToken.getErrorCode());
                    }
                    addStep(STEP_AUTH_DONE);
                }
            }
        }
    };

    @Override
    public void onNavigationClick(View v) {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        authToken.setErrorCode(-10);
        finishWithResult(false);
    }

    @Override
    public void onBackPressed() {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }
        if (null!=authToken) {
            authToken.setErrorCode(-10);
        }

        finishWithResult(false);
        // super.onBackPressed runs after finishWithResult has already called finish; an
        // IllegalStateException from it is only logged.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: submit first gives 1, and (1 & 3) != 3, so nothing happens; the auth step then
     * gives 3 and the screen finishes with true. The order of the two steps does not matter, and
     * OR-ing a bit twice changes nothing.
     */
    private void addStep(int step) {
        pendingSteps |= step;
        if ((pendingSteps & STEP_ALL_READY) == STEP_ALL_READY) {
            finishWithResult(true);
        }
    }

    private void requestAuthCode(String appId, String packageName, String pkgSign, int authFlag) {
        // If bit 1 of authFlag is set, a network token request runs and answers through
        // loginCallback. Otherwise a background thread named authCode builds the sign with
        // ProxyChecker and fills in the auth code and user name on the activity's own token.
        if ((authFlag & 1) == 1) {
            new AuthTokenRequest().requestToken(appId, packageName, pkgSign, loginCallback);
        } else if ((authFlag & 0) == 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String sign = new ProxyChecker().buildSign(appId, packageName, pkgSign);
                    authToken.setAuthCode(sign);
                    authToken.setUserName(Account.getInstance().getUserName());
                    addStep(STEP_AUTH_DONE);
                }
            }, "authCode");

            thread.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults for a missing intent: flag 0 and null ids, which the empty check below rejects
        // with -104. With an intent but no flag extra, authFlag becomes 1 and showLogin stays
        // true.
        authFlag = 0;
        appId = null;
        packageSign = null;
        packageName = null;
        authToken = new AuthToken();

        Intent intent = this.getIntent();
        boolean showLogin = true;
        if (intent != null) {
            appId = intent.getStringExtra(EXTRA_APP_ID);
            packageSign = intent.getStringExtra(EXTRA_PACKAGE_SIGN);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            showLogin = intent.getBooleanExtra(EXTRA_SHOW_LOGIN, true);
            authFlag = intent.getIntExtra(EXTRA_AUTH_FLAG, 1);
        }

        setContentView(R.layout.account_author);

        appIconView = (ImageView) findViewById(R.id.icon_app);
        avatarView = (AvatartFrameView) findViewById(R.id.icon_avatar);
        ireaderIconView = (ImageView) findViewById(R.id.icon_ireader);
        appNameText = (TextView) findViewById(R.id.tex_author_app_name);
        nickText = (TextView) findViewById(R.id.tex_account_nick);

        submitButton = (Button) findViewById(R.id.btn_author_submit);

        // All three caller values are required, and this check runs before the timeout is posted.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageSign)) {
            authToken.setErrorCode(-104);
            finishWithResult(false);
            return;
        }

        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MILLIS);

        // Both an account and a token are needed. Without them the login screen opens when
        // showLogin is true; otherwise the screen fails with -11.
        if (!Account.getInstance().hasAccount() || !Account.getInstance().hasToken()) {
            /* show login */
            if (showLogin) {
                startLoginActivity();
            } else {
                authToken.setErrorCode(-11);
                finishWithResult(false);
            }
        } else {
            /* already logined */
            loadAuthorInfo();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_LAUNCHER_BY, LauncherByType.OpenAuthor);
        // 28672 is the request code that onActivityResult matches.
        startActivityForResult(intent, 28672);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result from the login screen, including backing out of it, ends with -12;
        // RESULT_OK continues to the confirmation UI.
        if (requestCode == 28672) {
            if (resultCode == RESULT_OK) {
                loadAuthorInfo();
            } else {
                authToken.setErrorCode(-12);
                finishWithResult(false);
            }
        }
    }

    private void finishWithResult(boolean res) {
        // authResult and authTokens are written while holding authLock, and notify wakes one
        // thread waiting on that lock. The token is stored under appId only on success.
        synchronized (AccountService.authLock) {
            AccountService.authResult = res;
            AccountService.authLock.notify();

            if (res && (authToken!=null) ) {
                AccountService.authTokens.put(appId, authToken);
            }
        }
        finish();
    }

    private void loadAuthorInfo() {
        // The caller's package must resolve on this device with application info; otherwise the
        // screen fails with -104.
        PackageInfo packageInfo = Util.getPackageInfoByPackageName(this, packageName);
        if (null == packageInfo
                || null == packageInfo.applicationInfo) {
            authToken.setErrorCode(-104);
            finishWithResult(false);
            return;
        }
        String uname = Account.getInstance().getAvatarUserName();
        // The avatar is read through VolleyLoader at 48x48 for the avatar user name; a null bitmap
        // leaves the view's current image.
        Bitmap avatarBmp = VolleyLoader.getInstance().get(PATH.getUsrHeadPicPath(uname), 48, 48);
        Drawable appIcon = null;
        try {
            appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
            appNameText.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
        } catch (Exception e) {
            // icon and label of the calling app are optional
        }

        ireaderIconView.setImageResource(R.mipmap.icon);
        nickText.setText(Account.getInstance().getNickName());

        if (avatarBmp != null) {
            avatarView.setImageBitmap(avatarBmp);
        }

        if (appIcon != null) {
            appIconView.setImageDrawable(appIcon);
        }
        // The submit listener is attached only here, so the user can tap confirm only after the
        // caller's info has loaded.
        submitButton.setOnClickListener(submitClickListener);

        // authStarted is set before the request, so loginCallback can apply the network and
        // account-not-found handling to failures from this point on.
        authStarted = true;
        requestAuthCode(appId, packageName, packageSign, authFlag);
    }
}
