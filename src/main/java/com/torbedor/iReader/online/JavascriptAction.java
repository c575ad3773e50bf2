/*
 * Runs commands that a web page sends through the bridge. doCommend posts the raw JSON to the main
 * thread, and execute parses it and dispatches by action name. Some actions change state on the
 * CustomWebView, and some set the public back-key fields. Others go to the ActionCallback, which
 * must first be set with setActionCallback or those actions do nothing. Activity work uses the web
 * view's context when it is an Activity, and the current activity otherwise.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONObject;

import app.share.WebViewShareTask;

/**
 * The JavaScript bridge of a {@link CustomWebView}, added to trusted pages under
 * {@link #JS_NAME}. A page calls {@code doCommend(json)} with {"Action": name, "Data": {...}};
 * the command runs on the main thread.
 */
public class JavascriptAction {

    public static final String JS_NAME = "iReader";

    /** What the page hosting the web view does for the bridge. */
    public interface ActionCallback {
        void showFeedbackMenu();

        void setPendingRefresh(boolean enabled);

        void requestUploadIcon(String url, int position);
    }

    /** True when the page handles the back key itself, through {@link #mBackMethodName}. */
    public boolean isH5InterceptBack;
    /**
     * Name of the page's back handler; interceptBack keeps isH5InterceptBack false whenever this
     * is empty.
     */
    public String mBackMethodName;

    private final CustomWebView mWebView;
    /**
     * May stay null; refresh, feedback and uploadIcon then do nothing.
     */
    private ActionCallback mCallback;

    public JavascriptAction(CustomWebView webView) {
        mWebView = webView;
    }

    public void setActionCallback(ActionCallback callback) {
        mCallback = callback;
    }

    /**
     * The web view calls this on its own thread, not the main one, so the work is posted; the data
     * string is captured as given and parsed later.
     */
    @JavascriptInterface
    public void doCommend(final String data) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execute(data);
            }
        });
    }

    /** Runs one command (see the class comment); unknown actions are ignored. */
    public void execute(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Input that is not a JSON object ends the call silently, as null and empty strings
        // already do above.
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            return;
        }
        String action = json.optString("Action", "");
        JSONObject args = json.optJSONObject("Data");
        // A missing or non-object Data becomes an empty object, so every opt call below falls back
        // to its default, e.g. Enable becomes true for registOnResume.
        if (args == null) {
            args = new JSONObject();
        }
        switch (action) {
            case "openUrl":
                String url = args.optString("Url", "");
                if (!TextUtils.isEmpty(url)) {
                    PluginLauncher.openUrl(getActivity(), url, null);
                }
                break;
            case "interceptBack":
                isH5InterceptBack = args.optBoolean("Enable", false);
                mBackMethodName = args.optString("Method", "");
                if (TextUtils.isEmpty(mBackMethodName)) {
                    isH5InterceptBack = false;
                }
                break;
            case "registOnResume":
                mWebView.setRegistOnResume(args.optBoolean("Enable", true));
                break;
            case "loadMode":
                // "current" keeps links in this page, "new" opens them in a new page.
                mWebView.setLoadUrlMode(args.optString("Mode", ""));
                break;
            case "canGoBack":
                mWebView.setIsCanGoBack(args.optBoolean("Enable", true));
                break;
            case "refresh":
                if (mCallback != null) {
                    mCallback.setPendingRefresh(args.optBoolean("Enable", true));
                }
                break;
            case "feedback":
                if (mCallback != null) {
                    mCallback.showFeedbackMenu();
                }
                break;
            case "uploadIcon":
                if (mCallback != null) {
                    mCallback.requestUploadIcon(args.optString("Url", ""), args.optInt("Position", 0));
                }
                break;
            case "toast":
                String msg = args.optString("Msg", "");
                if (!TextUtils.isEmpty(msg)) {
                    PluginRely.showToast(msg);
                }
                break;
            case "share":
                BookItem book = new BookItem();
                // Missing fields give an id of 0, an empty name and type 0; the book is built
                // without further checks.
                book.mBookID = args.optInt("Id", 0);
                book.mName = args.optString("Name", "");
                book.mType = args.optInt("Type", 0);
                new WebViewShareTask(mWebView).shareBook(book, getActivity(), args.optString("Pos", ""));
                break;
            case "close":
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    private Activity getActivity() {
        Context context = mWebView.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Used when the view was made with a non-Activity context; the result may then be null.
        // openUrl and share receive it as is, while close checks it.
        return PluginRely.getCurrActivity();
    }
}
