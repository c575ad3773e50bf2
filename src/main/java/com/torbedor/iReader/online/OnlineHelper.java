package com.torbedor.iReader.online;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.online.ui.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler helper of a web page screen: messages go to the page's callback, taps are ignored
 * while its activity is paused ({@link #mIsPause}), and a page that asked for it gets the back
 * key.
 */
public class OnlineHelper<T> extends HandlerMessageHelper {

    /** Pay results: done, failed, cancelled by the user. */
    public static final int PAY_OK = 0;
    public static final int PAY_FAIL = -8000;
    public static final int PAY_CANCEL = -9000;

    public boolean mIsPause;

    private final Activity mActivity;
    private final CustomWebView mWebView;
    private final T mOwner;
    private Application.ActivityLifecycleCallbacks mLifecycle;

    public OnlineHelper(Activity activity, CustomWebView webView, Handler.Callback callback, T owner) {
        super(callback);
        mActivity = activity;
        mWebView = webView;
        mOwner = owner;
        if (activity != null) {
            mLifecycle = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity a) {
                    if (a == mActivity) {
                        mIsPause = false;
                    }
                }

                @Override
                public void onActivityPaused(Activity a) {
                    if (a == mActivity) {
                        mIsPause = true;
                    }
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == mActivity) {
                        a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
        }
    }

    public T getOwner() {
        return mOwner;
    }

    /** True when the page takes the back key itself (its back function is called). */
    public boolean onBackPress() {
        if (mWebView == null) {
            return false;
        }
        JavascriptAction action = mWebView.getJavascriptAction();
        if (action != null && action.isH5InterceptBack && !TextUtils.isEmpty(action.mBackMethodName)) {
            mWebView.evaluateJavascript(action.mBackMethodName + "()", null);
            return true;
        }
        return false;
    }

    /** The page is laid out again for the new window size (multi-window). */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWebView != null) {
            mWebView.requestLayout();
            mWebView.invalidate();
        }
    }

    /** The pay result as the fee pages read it: {"code": code, "msg": text}. */
    public static String getPayResultJson(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            String msg;
            if (code == PAY_OK) {
                msg = "success";
            } else if (code == PAY_CANCEL) {
                msg = "cancel";
            } else {
                msg = "fail";
            }
            json.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
