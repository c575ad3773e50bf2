/*
 * Hosts one web page inside an OnlineCoverView and connects its CustomWebView (reached through
 * ProgressWebView) to a toolbar, pull-to-refresh, JavaScript callbacks and account changes.
 * onCreateView reads the arguments, adjusts the URL, builds the view tree and loads the page at
 * once, unless loadDataOnVisible defers the load to onResume. loadUrl, loadUrlWithNavIndex and
 * postUrlWithData set currentUrl and arm historyClearPending, so the next page event from the web
 * view clears back history. Link taps come back through processLoadUrl. Activity results,
 * broadcasts and handler messages reach the page as javascript: URLs. onDestroy releases the
 * views, stops the download thread and reports stay time.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Entrance.EntranceHelper2;
import com.torbedor.iReader.Entrance.EntranceStatus;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserCache;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.NestedScrollWebView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.UploadIconHelper;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import config.AppConfig;
import playtrend.PlayTrendsManager;
import privilege.PermissionManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the ProgressWebView callback that routes links, as the JavascriptAction callback for
 * page requests such as icon upload and the feedback menu, and as an account-change listener. Only
 * home pages register that listener, in onCreateView.
 */
public class WebFragment extends BaseFragment implements ProgressWebView.WebViewCallback, JavascriptAction.ActionCallback, IAccountChangeCallback {
    /**
     * Argument keys are read in onAttach and onCreateView. KEY_IS_LOAD is also written to the
     * saved state, so a recreated fragment loads its page even when its original arguments said
     * not to.
     */
    public static final String KEY_IS_LOAD = "isload";
    public static final String KEY_IS_HOME_PAGE = "isHomePage";
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "isShowTitle";
    public static final String KEY_SHOW_LEFT_BTN = "isShowLeftBtn";
    public static final String KEY_RIGHT_STR = "rightStr";
    public static final String KEY_HIDE_RIGHT_ICON = "hideRightIcon";
    public static final String KEY_NEED_HANDLE_NVI_AGAIN_MSG = "needHandleNviAgainMsg";
    public static final String KEY_NEED_HANDLE_IMMERSIVE = "needHandleImmersive";
    public static final String KEY_LOCAL_CHAPTER_TAIL = "localChapterTail"; 
    public static final String KEY_IS_ENABLE_PULL = "isEnablePull";
    public static final String KEY_LOAD_DATA_ON_VISIBLE = "loadDataOnVisible";
    public static final String KEY_IS_SHOW_PULL_TO_REFRESH = "isShowPullToRefresh";
    public static final String TAG = "WebFragment";
    private static final int REQUEST_PICK_ICON = 1;
    private static final int REQUEST_EDIT_ICON = 2;
    private final String fixedMarker;
    /**
     * Written only by the web view event listener: true on event 3 and false on event 0.
     */
    public boolean pageReady;
    /**
     * The last URL handed to the web view by loadRefreshUrl, postUrlWithData or loadUrlInWebView.
     * handleUploadResult reloads it when no upload callback is registered.
     */
    public String currentUrl;
    public static final String KEY_IS_TRANSPARENT_CONTAINER = "isTransparentContainer";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_IS_IN_MAIN_TAB = "is_in_main_tab";
    public static final String KEY_LOAD_ON_RESUME = "isloadOnResume";
    protected TextMenu textMenu;
    /**
     * Sent as the two arguments of messages 614 and 615 after a payment activity returns. payState
     * becomes 2 when a pay_result extra arrives.
     */
    protected int payState;
    protected int payArg;
    /**
     * When true, onCreateView skips the first load and onResume loads url instead. The loaded flag
     * makes sure that happens only once.
     */
    private boolean loadDataOnVisible;
    /**
     * Thread and handler are created by startHtmlDownload. Message 1 carries one URL to fetch.
     * Message 2 is a never-due marker whose presence tells IntroProgressCallback to drop its
     * results.
     */
    private HandlerThread downloadThread;
    private Handler downloadHandler;
    /**
     * Set once arguments have been read. It hides the generic cover menu in onCreateView.
     */
    private boolean argsPresent;
    private boolean showTitle = true;
    private boolean showLeftBtn = true;
    private boolean localChapterTail;
    /**
     * The page URL from the arguments, extended with welfare parameters in onCreateView. It is
     * also the key returned by getKey, the source of getPageKey and the URL that deferred and
     * double-tap reloads use.
     */
    private String url;
    private String pageTitle;
    /**
     * When non-empty, the first load, loadRefreshUrl and pull-to-refresh send this body as a POST
     * to the URL instead of a GET.
     */
    private String postData;
    private boolean needHandleImmersive;
    /**
     * Turns on handling of message 910030: scroll to the top, or reload url when the page is
     * already at the top.
     */
    private boolean needHandleNviAgain = false;
    private boolean loadOnCreate;
    /**
     * Set by loadUrl and postUrlWithData. onResume checks it so a deferred page is loaded only
     * once.
     */
    private boolean loaded = false;
    private boolean resumed = false;
    private ZYToolbar toolbar;
    private String pageParameter = "none";
    private boolean transparentContainer = false;
    private boolean inMainTab;
    private boolean showPullToRefresh = true;
    /**
     * Set in onCreateView. coverView is the returned root, progressWebView its web view wrapper,
     * nestedWebView its background web view, and webView the CustomWebView inside progressWebView.
     */
    private OnlineCoverView coverView;
    private ProgressWebView progressWebView;
    private NestedScrollWebView nestedWebView;
    private CustomWebView webView;
    /**
     * Armed before each load. The next event 0 or 3 from the web view clears history once and
     * disarms the flag.
     */
    private boolean historyClearPending;
    /**
     * Captured in onCreate. reportStayTime sends startTime as the begin time and the
     * elapsed-realtime difference as the stay time, so changes to the wall clock do not skew the
     * duration.
     */
    private long startTime;
    private long startElapsed;
    /**
     * Recomputed from each URL that event 1 reports. Together with payTriggered it decides in
     * onDestroy whether privileges must be requested again.
     */
    private boolean vipPage; 
    private boolean payTriggered;
    /**
     * Set from &isClose=1 in the URL or from the isClose argument. When set, the cover's back
     * event finishes this fragment instead of calling the activity's onBackPressed.
     */
    private boolean closeOnBack;
    private boolean homePage;
    /**
     * Set by onAfterAccountChange and consumed in onResume. There a home page swaps its URL for
     * the refresh URL from UserCache.
     */
    private boolean accountChanged;
    /**
     * Set after a successful login result for request 8451. onResume then adds &loginSuccess=1 to
     * the post-login URL and clears the flag.
     */
    private boolean loginSuccess;
    /**
     * True while a login started by startLoginForResult is outstanding. A successful result then
     * opens the shop entrance instead of running a page action.
     */
    private boolean loginPending;
    private OnWebViewEventListener webViewListener;
    /**
     * Stored by setPendingRefresh and returned by isPendingRefresh. This class does not act on it
     * otherwise.
     */
    private boolean pendingRefresh;

    /**
     * The web view event listener is built here rather than when the view is created. onCreateView
     * attaches this same instance to the ProgressWebView it creates.
     */
    public WebFragment() {
        startTime = 0;
        startElapsed = 0;
        fixedMarker = "1";
        closeOnBack = false;
        homePage = false;
        accountChanged = false;
        webViewListener = new OnWebViewEventListener() {

            @Override
            public void onWebViewEvent(CustomWebView customWebView, int event, Object data) {
                // Events 3 and 0 set pageReady. Event 4 carries the page title and event 1 the URL
                // being loaded. Any other event is ignored.
                switch (event) {
                    case 3:
                        pageReady = true;
                        // Consumes a history clear armed by loadRefreshUrl or postUrlWithData. The
                        // flag is reset before clearing, so it fires only once even if
                        // clearHistory throws.
                        if (historyClearPending) {
                            historyClearPending = false;
                            try {
                                WebFragment.this.webView.clearHistory();
                            } catch (Throwable ignore) {
                            }
                        }
                        break;
                    case 0:
                        pageReady = false;
                        if (historyClearPending) {
                            historyClearPending = false;
                            try {
                                WebFragment.this.webView.clearHistory();
                            } catch (Throwable ignore) {
                            }
                        }
                        break;
                    case 4:
                        pageTitle = (String) data;
                        // A title is shown only when the toolbar exists (showTitle) and the title
                        // is non-empty. Titles containing books.example are skipped and leave the
                        // toolbar text as it was.
                        if (showTitle && !TextUtils.isEmpty(pageTitle)
                                && !pageTitle.contains("books.example")) {
                            toolbar.setTitle(pageTitle);
                        }
                        break;
                    case 1:
                        try {
                            String url = (String) data;
                            // vipPage follows the most recently reported URL, so it resets when
                            // the page leaves a privilege URL. A payload that is not a String
                            // makes the cast throw; the exception is swallowed and vipPage keeps
                            // its old value.
                            if (!TextUtils.isEmpty(url) && Util.isVipH5(url)) {
                                vipPage = true;
                            } else {
                                vipPage = false;
                            }
                            if (PluginRely.isDebuggable()) {
                                LOG.D("privilege", "当前页面加载的URL是否开通特权: "
                                        + vipPage
                                        + "\n url--> " 
                                        + url);
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };
    }

    /**
     * Same as newInstanceWithArgs. A null Bundle leaves the arguments unset, and onCreateView then
     * uses its defaults with no URL.
     */
    public static WebFragment newInstance(Bundle args) {
        return newInstanceWithArgs(args);
    }

    public static WebFragment newInstanceWithArgs(Bundle args) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The factory this class uses for every page it opens itself, such as the feedback page, the
     * shop entrance and links marked launch=newpage. Every other argument keeps its default.
     */
    public static WebFragment newInstanceWithUrl(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        return newInstanceWithArgs(args);
    }

    /**
     * Shows the toolbar back icon only when a title bar exists and the cover fragment manager is
     * not showing its cover view. It runs before each load started by loadUrl or postUrlWithData.
     */
    private void showNavigationIcon() {
        if (showTitle && getCoverFragmentManager() != null && !getCoverFragmentManager().isCoverViewShow()) {
            if (toolbar.getNavigationIcon() != null)
                toolbar.getNavigationIcon().setVisible(true, true);
        }
    }

    /**
     * Posts the home menu update on coverView with a 20 ms delay, so it runs after the current
     * setup pass in onCreateView.
     */
    private void refreshCoverViewDelayed() {
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.updateHomeMenu();
                }
            }
        }, 20);
    }

    /**
     * Sends a stay event only when url contains both the mall host and pca=discovery. Example:
     * onCreate at elapsed 10000 ms and onDestroy at 25000 ms give a staytime of 15000.
     */
    private void reportStayTime() {
        if (!TextUtils.isEmpty(url) && url.contains("mall.books.example") && url.contains("pca=discovery")) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "e_reader");
            map.put("cli_res_type", "stay");
            map.put("begintime", String.valueOf(startTime));
            map.put("staytime", String.valueOf(SystemClock.elapsedRealtime() - startElapsed));

            BEvent.showEvent(map, true, null);
        }
    }

    /**
     * Adds the optional welfare pop and page-token parameters from the arguments. Each one is
     * skipped when empty or already present in url, so it is never appended twice. Values are
     * appended exactly as given, with no separator added. onCreateView calls this only when url is
     * non-empty.
     */
    private void appendWelfareParams(Bundle arguments) {
        String updateWelfareShowPopParam = arguments.getString("param_update_welfare_show_pop");
        if (!TextUtils.isEmpty(updateWelfareShowPopParam) && !url.contains(updateWelfareShowPopParam)) {
            url += updateWelfareShowPopParam;
        }
        String welfarePageToken = arguments.getString("param_welfare_page_token");
        if (!TextUtils.isEmpty(welfarePageToken) && !url.contains(welfarePageToken)) {
            url += welfarePageToken;
        }
    }

    private TextMenu createTitleMenu(final String title) {
        return new TextMenu.TextMenuBuilder()
                .text(TextUtils.isEmpty(title) ? getString(R.string.top_bookshelf) : title)
                .textColor(getResources().getColorStateList(R.color.bookshelf_icon_selector))
                .menuItemClick(new Menu.OnMenuItemListener() {
                    @Override
                    public void onMenuItemClick(View view) {
                        if (((OnlineHelper) mHelper).mIsPause) {
                            return;
                        }
                        if (!(getActivity() instanceof ActivityBookShelf)) {
                            if (TextUtils.equals(title, APP.getString(R.string.feedback_response))) {
                                BEvent.event("myFeedback");
                                openFragment(newInstanceWithUrl(URL
                                        .appendURLParam(URL.URL_MY_FEEDBACK)));
                            } else {
                                if (getActivity() instanceof ActivityOnline) {
                                    getActivity().setResult(4098);
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                }).build();
    }

    private boolean isTitleEqualsUrl() {
        String url = webView.getOriginalUrl();
        String title = webView.getTitle();
        return (url != null) && (title != null) && (url.indexOf("//") > 0)
                && (title.equals(url.substring(url.indexOf("//") + 2)));
    }

    /**
     * Sets currentUrl even when the web view is gone, so a later handleUploadResult reload still
     * has a target. Unlike loadRefreshUrl, it arms no history clear and never sends postData.
     * Broadcast reloads and upload callbacks use it.
     */
    private void loadUrlInWebView(String url) {
        LOG.E(TAG, "[WebView_Js]-loadUrl: perform webview loadurl");
        currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Runs a page action returned after login. For goUrl, NavIndex -1 opens Url through
     * EntranceRouter in the current activity, and any other NavIndex loads it here. Otherwise the
     * page's pending post-login URL from UserCache is loaded with history clearing. A non-numeric
     * NavIndex makes parseInt throw; the exception is caught and nothing loads.
     */
    private void handleJsAction(String data) {
        String originalUrl = "";
        if (data != null) {
            try {
                JSONObject jo = new JSONObject(data);
                String actionType = jo.optString("ActionType", "");
                String url = jo.optString("Url", "");
                String navIndex = jo.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                    if (navIndex.equalsIgnoreCase("-1")) {
                        Activity activity = APP.getCurrActivity();
                        if (activity != null) {
                            EntranceRouter.openUrl(activity, url, false);
                        }
                    } else {
                        LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl1");
                        loadUrlWithNavIndex(url, Integer.parseInt(navIndex));
                    }
                } else {
                    if (webView != null) {
                        originalUrl = webView.getOriginalUrl();
                    }
                    // The cache entry is removed before the load, so the login redirect happens
                    // only once for that page.
                    if (!TextUtils.isEmpty(originalUrl) && UserCache.containsUrl(originalUrl)) {
                        String url1 = UserCache.getLoginUrl(originalUrl);
                        UserCache.removeUrl(originalUrl);
                        if (!TextUtils.isEmpty(url1)) {
                            webView.enableChlearHistory();
                            LOG.E(TAG, "[WebView_Js]-loginLoading: loadurl2");
                            webView.loadUrl(url1);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the page when a closed child returns result 910027 with actionName op_finish and
     * Refresh "1". onActivityResult and onFragmentResult both call it, so activity children and
     * fragment children can both request the refresh.
     */
    private void handleActivityFinishResult(int resultCode, Intent data) {
        if (resultCode == 910027) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String actionName = bundle.getString("actionName");
                    String refresh = bundle.getString("Refresh");

                    if ("op_finish".equals(actionName) && "1".equals(refresh)) {
                        if (getCustomWebView() != null) {
                            getCustomWebView().reload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the web view when its parent holds more than two children. onResume calls it only
     * for pages that load on visibility.
     */
    public void reloadIfNeeded() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null && parent.getChildCount() > 2)
            webView.reload();
    }

    /**
     * Decides whether this fragment takes over a navigation; returning true stops the web view
     * from loading url itself. Reader links and plugin launches are handled outside the web view.
     * After that, the hit-test result and the link markers choose between reloading, loading in
     * place and opening a new WebFragment.
     */
    @Override
    public boolean processLoadUrl(ProgressWebView progressWebView, String url) {
        // true when there is no web view or the current page already shows real content
        boolean isContentPage = webView == null
                || (!StringUtil.isBlank(webView.getTitle())
                        && !TextUtils.equals("about:blank", webView.getTitle())
                        && !isTitleEqualsUrl());

        // Reader links are parsed for bookId, encStr and previous_page and passed to
        // EntranceHelper2.gotoRead. A parse error is ignored, but the link is still consumed and a
        // blank host page is closed.
        if (url.contains("/zybook3/u/p/gotoRead.php?")) {
            try {
                Uri uri = Uri.parse(url);
                EntranceHelper2.gotoRead(uri.getQueryParameter("bookId"),
                        uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
            } catch (Exception e) {
            }
            finishIfBlankPage();
            return true;
        } else {
            // PluginLauncher receives isContentPage as its first argument. When it launches,
            // finishIfBlankPage then closes a blank host page.
            if (PluginLauncher.tryLaunch(isContentPage, getActivity(), url, null, false)) {
                finishIfBlankPage();
                return true;
            }
        }

        final ProgressWebView pr = progressWebView;
        final CustomWebView wv = pr.getCustomWebView();
        if (pr != null && wv != null) {
            try {
                LOG.E(TAG, "[WebView_Js]-processLoadUrl: url: " + url);
                // Switches the JavaScript interface to match what the new URL needs. Turning it
                // off is reported as a custom error with the new and the current original URL.
                // Exceptions in this step go to CrashHandler.throwCustomCrash.
                boolean neededJsInterface = CustomWebView.needEnableJavascriptInterface(url);
                if (wv.ismEnableJavascriptInterface() != neededJsInterface) {
                    if (!neededJsInterface) {
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("url_bad", url);
                            map.put("url_original", wv.getOriginalUrl());
                            PluginRely.reportCustomErr("AppJS移除", "keyEvent", map);
                        } catch (Throwable e) {
                        }
                    }
                    wv.setJavascriptInterfaceEnable(neededJsInterface);
                }

            } catch (Exception e) {
                CrashHandler.throwCustomCrash(e);
            }

            // A clearhistory=1 marker anywhere in the URL asks the web view to clear its history
            // for this load.
            if (url.contains("clearhistory=1")) {
                wv.enableChlearHistory();
            }

            // When there is no hit-test result, or getHitTestResult throws, the method returns
            // false and the web view loads url as it would without routing.
            WebView.HitTestResult hr = null;
            try {
                hr = wv.getHitTestResult();
            } catch (Throwable e) {
            }
            if (hr == null) {
                return false;
            }

            int type = hr.getType();
            // Only anchor, image, image-anchor and unknown hit types are routed. The url argument
            // takes priority; the hit-test extra is used only when url is empty.
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.UNKNOWN_TYPE
                    || type == WebView.HitTestResult.IMAGE_TYPE
                    || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String hrUrl = null;
                if (TextUtils.isEmpty(url)) {
                    hrUrl = wv.getHitTestResult().getExtra();
                } else {
                    hrUrl = url;
                }

                if (!TextUtils.isEmpty(hrUrl)) {
                    // When the web view reports an empty load, routing is skipped and the web view
                    // loads the URL itself.
                    if (wv.isEmptyLoad()) {
                        return false;
                    }

                    // Routing order: a URL equal to the current page is reloaded here;
                    // launch=inpage or tab=gobackbookshelf loads in place, the latter after
                    // clearing history; launch=newpage opens a new fragment; otherwise the web
                    // view's own mode decides, and a new page opens only if the cover manager
                    // allows another layer. Example: tapping x?launch=newpage opens
                    // newInstanceWithUrl(x?launch=newpage) and returns true.
                    boolean gobackBookshelf = hrUrl.contains("tab=gobackbookshelf");
                    // tab=gobacktopretab turns off going back inside the web view, whichever
                    // branch below is taken.
                    if (hrUrl.contains("tab=gobacktopretab")) {
                        wv.setIsCanGoBack(false);
                    }
                    if (hrUrl.equals(wv.getUrl())) {
                        LOG.E(TAG, "[WebView_Js]-processLoadUrl: loadurl");
                        wv.loadUrl(url);
                        SensorsDataAutoTrackHelper.loadUrl2(wv, url);
                        return true;
                    } else if (hrUrl.contains("launch=inpage") || gobackBookshelf) {
                        if (gobackBookshelf) {
                            wv.clearHistory();
                        }
                        wv.resetEmptySkip();
                        return false;
                    } else if (hrUrl.contains("launch=newpage")) {
                        WebFragment fragment = newInstanceWithUrl(hrUrl);
                        openFragment(fragment);
                        return true;
                    } else {
                        if (wv.isLoadUrlInCurrentPage()) {
                            wv.resetEmptySkip();
                            return false;
                        } else if (wv.isLoadUrlInNewPage()
                                && getCoverFragmentManager().isEnableAddLayer()) {
                            WebFragment fragment = newInstanceWithUrl(hrUrl);
                            openFragment(fragment);
                            return true;
                        } else {
                            wv.resetEmptySkip();
                            return false;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Replaces url, so getKey and getPageKey follow the new page. The load goes straight to the
     * web view without arming a history clear or changing currentUrl.
     */
    public void loadNewUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    public void setVipPage(boolean vipPage) {
        this.vipPage = vipPage;
    }

    public void setCoverPullEnabled(boolean enabled) {
        coverView.setShadowVisible(enabled);
    }

    /**
     * Pushes fragment onto the cover fragment manager, then closes this fragment if it is left on
     * a blank page.
     */
    public void openFragment(BaseFragment fragment) {
        getCoverFragmentManager().startFragment(fragment);
        finishIfBlankPage();
    }

    public void addCoverChild(View view) {
        if (coverView != null) {
            coverView.addView(view);
        }
    }

    /**
     * A page counts as blank when its title is blank, equals about:blank, or equals the original
     * URL without its scheme. The original URL is checked only when the title passes the first two
     * tests. After 300 ms on the main handler, onBackPress gets the first chance, and it may go
     * back inside the web view. The fragment finishes without animation only when onBackPress
     * returns false.
     */
    public void finishIfBlankPage() {
        if (webView != null) {
            String title = webView.getTitle();
            if (StringUtil.isBlank(title) || TextUtils.equals("about:blank", title)
                    || (webView.getOriginalUrl().indexOf("//") > 0 && title.equals(webView
                            .getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))) {
                EntranceStatus.setFinishState(false);
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!onBackPress()) {
                            finishWithoutAnimation();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * Hides the regular menu and the playing-trends view. A single feedback item is inflated only
     * when the toolbar menu has no visible items, so repeated calls do not add duplicates. Tapping
     * the item opens the feedback page unless the helper is paused.
     */
    @Override
    public void showFeedbackMenu() {
        coverView.setMenuState(View.GONE);
        coverView.removePlayTrends();
        if (coverView.getToolbar().getMenu() != null
                && !coverView.getToolbar().getMenu().hasVisibleItems()) {
            coverView.getToolbar().inflateMenu(R.menu.menu_webfragment);
            toolbar.getMenu().findItem(R.id.menu_webfragment_top_id)
                    .setTitle(APP.getString(R.string.feedback_response));
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public boolean onMenuItemClick(MenuItem item) {
                    // While mIsPause is set, the tap is consumed with no navigation. The tracking
                    // call runs on both paths.
                    if (((OnlineHelper) mHelper).mIsPause) {
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        return true;
                    }
                    BEvent.event("myFeedback");
                    openFragment(newInstanceWithUrl(URL.appendURLParam(URL.URL_MY_FEEDBACK)));
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return true;
                }
            });
            coverView.getToolbar().onThemeChanged(true);
        }

    }

    /**
     * Fetches each comma-separated URL in order on a new background HandlerThread and sends each
     * result to the page through IntroProgressCallback. The last URL is tagged isEnd "1" and the
     * others "0"; for example, "a,b,c" queues three messages flagged 0, 0, 1. That flag goes into
     * the callback's url field. Each call starts another thread and replaces downloadHandler.
     */
    public void startHtmlDownload(String urlStr) {
        if (TextUtils.isEmpty(urlStr))
            return;
        String[] urls = urlStr.split(",");
        downloadThread = new HandlerThread("downloadHtml", Process.THREAD_PRIORITY_BACKGROUND);
        downloadThread.start();
        downloadHandler = new Handler(downloadThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Runs on the download thread for every queued message. The URL and its end flag
                // come from the message Bundle, and HttpChannel reports back through the listener.
                Bundle bd = msg.getData();
                HttpChannel ht = new HttpChannel();
                String isend = bd.getString("isEnd");
                String url = bd.getString("url");
                ht.setHttpEventListener(new IntroProgressCallback(WebFragment.this, isend));
                ht.request(url);
            }
        };
        for (int i = 0; i < urls.length; i++) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("url", urls[i]);
            bundle.putString("isEnd", i == (urls.length - 1) ? "1" : "0");
            msg.setData(bundle);
            downloadHandler.sendMessage(msg);
        }
    }

    public OnlineCoverView getCoverView() {
        return coverView;
    }

    /**
     * Returns the key query parameter of url. It is null when url has no such parameter or parsing
     * throws, and an empty string when url itself is empty.
     */
    public String getPageKey() {
        if (!TextUtils.isEmpty(url)) {
            String key = null;
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    key = uri.getQueryParameter("key");
                }
            } catch (Throwable e) {
            }
            return key;
        }
        return "";
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    @Override
    public void setPendingRefresh(boolean enabled) {
        pendingRefresh = enabled;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Subscribes to the three broadcasts handled in handlerReceive: payment trigger, welfare pop
     * parameter and welfare page token.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        return ACTION.getIntentFilter("action_trigger_sdk_payment", "dj.action.welfare.showpop", "dj.action.welfare.refresh");
    }

    /**
     * url also serves as the fragment's key, so the key includes welfare parameters added in
     * onCreateView and changes made by loadNewUrl.
     */
    @Override
    protected String getKey() {
        return url;
    }

    public NestedScrollWebView getNestedWebView() {
        return nestedWebView;
    }

    /**
     * Message 8100 ends an icon upload: it hides the progress dialog and shows a success toast
     * only when no page callback is registered. It then passes the uploaded URL, or an empty
     * string for null, to handleUploadResult. Message 910030 is consumed only when
     * needHandleNviAgain is set. Every message not consumed goes to super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        boolean handled = false;
        switch (what) {
            case 8100:
                APP.hideProgressDialog();
                if (TextUtils.isEmpty(UploadIconHelper.urlCallBack)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                String uplodadUrl = (String) msg.obj;
                if (uplodadUrl == null) {
                    uplodadUrl = "";
                }
                handleUploadResult(uplodadUrl);
                handled = true;
                break;
            case 910030:
                if (needHandleNviAgain) {
                    // While the page is scrolled, a repeat tap returns it to the top. At the top,
                    // the tap reloads url from the start.
                    if (webView.getScrollY() != 0) {
                        webView.smoothScrollToTop();
                    } else {
                        loadUrl(url);
                    }
                    handled = true;
                }
                break;
            default:
                break;
        }
        if (handled) {
            return handled;
        }
        return super.handleMessage(msg);
    }

    /**
     * The payment broadcast only sets payTriggered, which onDestroy uses. The welfare broadcasts
     * reload the current original URL with the extra value appended, and only when that value is
     * not already in the URL, so a repeated broadcast does not reload again. Example: original
     * ...index?x=1 and value &pop=1 load ...index?x=1&pop=1.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (action.equals("action_trigger_sdk_payment")) {
            payTriggered = true;
            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "当前页面触发了购买: isTriggerPay = " + payTriggered);
            }
        } else if (action.equals("dj.action.welfare.showpop")) {
            String welfareShowPopParam = intent.getStringExtra("param_update_welfare_show_pop");
            if (welfareShowPopParam != null) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("Withdraw_welfare", "福利页收到刷新广播：" + welfareShowPopParam);
                }
                if (webView != null) {
                    String originalUrl = webView.getOriginalUrl();
                    if (!TextUtils.isEmpty(originalUrl)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("Withdraw_welfare", "福利页收到刷新广播：" + "getOriginalUrl:" + originalUrl);
                        }
                        if (!originalUrl.contains(welfareShowPopParam)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("Withdraw_welfare", "福利页收到刷新广播：" + "loadUrl--> " + originalUrl + welfareShowPopParam);
                            }
                            loadUrlInWebView(originalUrl + welfareShowPopParam);
                        }
                    }
                }
            }
        } else if (action.equals("dj.action.welfare.refresh")) {
            // Unlike the pop parameter, an empty token is rejected before the web view is checked.
            String welfarePageToken = intent.getStringExtra("param_welfare_page_token");
            LOG.I("换量", "开始刷新福利页 获取到token ： " + welfarePageToken);
            if (!TextUtils.isEmpty(welfarePageToken)) {
                if (webView != null) {
                    String originalUrl = webView.getOriginalUrl();
                    if (!TextUtils.isEmpty(originalUrl)) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("换量", "福利页收到刷新广播：" + "getOriginalUrl:" + originalUrl);
                        }
                        if (!originalUrl.contains(welfarePageToken)) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("换量", "福利页收到刷新广播：" + "loadUrl--> " + originalUrl + welfarePageToken);
                            }
                            loadUrlInWebView(originalUrl + welfarePageToken);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null until onCreateView has created progressWebView.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return progressWebView != null ? progressWebView.getSwipeRefreshLayout()
                : null;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }

    public CustomWebView getCustomWebView() {
        return webView;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Sends the upload URL and position to the fragment handler as message 910028 instead of
     * acting directly. This class's handleMessage passes that code on to super.handleMessage.
     */
    @Override
    public void requestUploadIcon(String url, final int position) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", url);
        bundle.putInt("position", position);
        msg.what = 910028;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Starts login with request code 28672 and LauncherBy set to OnlineShop. loginPending makes
     * the result branch open the shop entrance.
     */
    public void startLoginForResult() {
        loginPending = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(
                "LauncherBy",
                LauncherByType.OnlineShop);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(
                getActivity(),
                R.anim.push_bottom_in,
                R.anim.options_panel_out);

    }

    /**
     * A result is checked first for payment extras, then for the shared refresh request in
     * handleActivityFinishResult, and is then dispatched by request code. Any exception in the
     * method is swallowed, so the remaining steps are skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null && data.getExtras() != null) {
                String action = data.getAction();
                // An action with the payment prefix posts message 614 on success and 615
                // otherwise, both with payState and payArg.
                if (!StringUtil.isNullOrEmpty(action) && action.indexOf("com.alipay.android.app.pay") > -1) {
                    if (action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS")) {
                        APP.sendMessage(614, payState,
                                payArg);
                    } else {
                        APP.sendMessage(615, payState,
                                payArg);
                    }
                } else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
                    String result = data.getExtras().getString("pay_result");
                    payState = 2;
                    result.equalsIgnoreCase("success");
                }
            }

            handleActivityFinishResult(resultCode, data);
            switch (requestCode) {
                // Picture result: if editing is needed, the icon editor opens as request 187 with
                // the album URI. Otherwise the picked file is uploaded at once.
                case 186:
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (UploadIconHelper.needEdit) {
                            Intent i = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                            i.putExtra("Album", UploadIconHelper.getAlbumUri());
                            startActivityForResult(i, 187);
                        } else {
                            String iconPath = UploadIconHelper.getIconPath(UploadIconHelper
                                    .getAlbumUri().toString());
                            UploadIconHelper.uploadIcon((ActivityBase) getActivity(), iconPath, true);
                        }
                    }
                    break;
                case 187:
                    switch (resultCode) {
                        // Editor result 156 starts the camera again as request 186 through
                        // AppConfig.execute. RESULT_OK passes the editor's upload_state extra to
                        // handleUploadResult.
                        case 156:
                            AppConfig.execute(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(UploadIconHelper.getCameraIntent(), 186);
                                }
                            });

                            break;
                        case android.app.Activity.RESULT_OK:
                            try {
                                String successTxt = data.getExtras().getString("upload_state");
                                handleUploadResult(successTxt);

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Calls the page function named by the callback extra with no arguments; for
                // example, callback foo runs javascript:foo().
                case 8457:
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (data != null && data.getExtras() != null) {
                            String callback = data.getExtras().getString("callback");
                            if (webView != null && !StringUtil.isBlank(callback)) {
                                String url = "javascript:" + callback + "()";
                                webView.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                            }
                        }
                    }
                    break;
                // The data extra is inserted verbatim as the argument of getSpecificPrefer, so it
                // must already be a valid JavaScript expression such as a JSON literal.
                case 12304:
                    if (resultCode == android.app.Activity.RESULT_OK) {

                        if (data != null && data.getExtras() != null) {
                            String data1 = data.getStringExtra("data");
                            if (webView != null) {
                                String url = "javascript:getSpecificPrefer(" + data1 + ")";
                                webView.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                            }
                        }
                    }
                    break;
                // Reloads the page whatever the result code is.
                case 36864:
                    if (webView != null) {
                        webView.reload();
                    }
                    break;
                // Login result: a JSChangePhone launcher closes this fragment at once. Otherwise a
                // pending shop login opens the shop entrance when the account has the needed
                // parameter, and any other login replays the returned data through handleJsAction
                // 300 ms later. A cancelled login only clears loginPending.
                case 28672:
                    Bundle bundle = null;
                    if (data != null) {
                        bundle = data.getExtras();
                    }
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        if (data.hasExtra("LauncherBy")) {
                            Serializable serializable = data
                                    .getSerializableExtra("LauncherBy");
                            if (serializable != null) {
                                if (serializable == LauncherByType.JSChangePhone) {
                                    finishWithoutAnimation();
                                    return;
                                }
                            }
                        }
                        if (loginPending) {
                            loginPending = false;
                            if (Account.getInstance().hasKenParam()) {
                                if (getFragmentManager() != null)
                                    openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE
                                            + Account.getInstance().getUserName()));
                            }
                        } else {
                            String datas = bundle == null ? "" : bundle.getString("data");

                            if (bundle != null) {

                                final String url = datas;
                                getHandler().postDelayed(new Runnable() {
                                    public void run() {
                                        handleJsAction(url);

                                    };
                                }, 300);
                            }
                        }
                    } else {
                        loginPending = false;
                    }
                    break;
                // Passes the emoji order id to emojiOrderFinishToWeb; the id is -1 when the extra
                // is missing.
                case 8454:
                    if (data != null && resultCode == android.app.Activity.RESULT_OK) {
                        int cid = data.getIntExtra("INTENT_KEY_EMOT_FEE_ID", -1);
                        String jsStr = "javascript:emojiOrderFinishToWeb(" + cid + ")";
                        webView.loadUrl(jsStr);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, jsStr);
                    }
                    break;
                // Without success data, result 2 passes the current order id to Ebk3Manager and
                // result 0 closes a blank page. With data, the data extra is parsed as a URI whose
                // url parameter is the page to load after login.
                case 8451:
                    if (data == null || resultCode != android.app.Activity.RESULT_OK) {
                        if (resultCode == 2) {
                            FeeOrder orderItem = FeeManager.getInstance().getCurrentOrder();
                            Ebk3Manager.getInstance().onFeeResult(orderItem.getId());
                        } else if (resultCode == 0) {
                            finishIfBlankPage();
                        }
                        break;
                    }
                    try {
                        EntranceStatus.setFinishState(false);
                        String url = data.getStringExtra("data");
                        loginSuccess = true;
                        Uri uri = Uri.parse(url);
                        String loginUrl = uri.getQueryParameter("url");
                        if (!StringUtil.isBlank(loginUrl)) {
                            loginUrl = URL.appendURLParamNoSign(loginUrl);
                            // With ref=order in an ActivityFee host, the activity gets RESULT_OK
                            // and a blank page is closed. Elsewhere the current fee order reloads
                            // its fee URL, or the web view handles loginUrl when there is no
                            // order.
                            String ref = uri.getQueryParameter("ref");
                            if (!StringUtil.isBlank(ref)
                                    && TextUtils.equals(ref, "order")) {
                                if (getActivity() instanceof ActivityFee) {
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("from_login", true);
                                    getActivity().setResult(
                                            android.app.Activity.RESULT_OK, null);
                                    EntranceStatus.setFinishState(true);
                                    finishIfBlankPage();
                                    return;
                                }
                                FeeOrder orderItem = FeeManager.getInstance()
                                        .getCurrentOrder();
                                if (orderItem != null) {
                                    orderItem.loadFeeUrl(loginUrl, orderItem.getId(),
                                            orderItem.getType());
                                } else {
                                    webView.shouldOverrideUrlLoading(webView,
                                            loginUrl);
                                }
                            } else {
                                webView.shouldOverrideUrlLoading(webView,
                                        loginUrl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only records the change; the URL swap happens on the next onResume.
     */
    @Override
    public boolean onAfterAccountChange(String originNickName, String accountNickName) {
        accountChanged = true;
        return false;
    }

    /**
     * Reads loadDataOnVisible here, before onCreateView, so the first-load decision made there
     * already sees it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            loadDataOnVisible = args.getBoolean(KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    /**
     * When SPHelper holds a backFun, it runs on the page on every back press. The helper is asked
     * next; if it declines, back goes through ProgressWebView when the web view allows it. A false
     * result lets the caller close the fragment, as finishIfBlankPage does.
     */
    @Override
    public boolean onBackPress() {
        String backFun = SPHelper.getInstance().getString("backFun", "");
        if (!StringUtil.isBlank(backFun)) {
            String url = "javascript:" + backFun;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
        return ((OnlineHelper) mHelper).onBackPress() ? true
                : (webView.isCanGoBack() && progressWebView.goBack());
    }

    /**
     * Passes configuration changes on to the helper only while the app is in multi-window mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (APP.isInMultiWindowMode) {
            ((OnlineHelper) mHelper).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = DATE.getFixedTimeStamp();
        startElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Creates the OnlineHelper with this fragment as both callbacks. This class casts mHelper to
     * OnlineHelper wherever it uses it.
     */
    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper<>(getActivity(), webView, this, this);
    }

    /**
     * Reads the arguments, adjusts url, builds the cover view and its listeners, sets up the
     * toolbar, and loads the page unless the load is deferred. Local flags such as isShowTitle
     * come from markers in the URL, not from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        String rightStr = null;
        boolean isShowTitle = true;
        boolean isShowContentInStatusBar = false;
        boolean isEnablePull = true;
        if (args != null) {
            localChapterTail = args.getBoolean(KEY_LOCAL_CHAPTER_TAIL, false); 
            showTitle = args.getBoolean(KEY_SHOW_TITLE, true);
            showLeftBtn = args.getBoolean(KEY_SHOW_LEFT_BTN, true);
            needHandleNviAgain = args.getBoolean(KEY_NEED_HANDLE_NVI_AGAIN_MSG, false);
            needHandleImmersive = args.getBoolean(KEY_NEED_HANDLE_IMMERSIVE, true);
            inMainTab = args.getBoolean(KEY_IS_IN_MAIN_TAB, false);
            pageParameter = args.getString("event_parameter_page", "none");
            transparentContainer = args.getBoolean(KEY_IS_TRANSPARENT_CONTAINER, false);
            showPullToRefresh = args.getBoolean(KEY_IS_SHOW_PULL_TO_REFRESH, true);
            isEnablePull = args.getBoolean(KEY_IS_ENABLE_PULL, true);
            loadOnCreate = args.getBoolean(KEY_IS_LOAD, true);
            url = args.getString(KEY_URL);
            homePage = args.getBoolean(KEY_IS_HOME_PAGE, false);

            if (!TextUtils.isEmpty(url)) {
                // Welfare pages get the tab's welfare parameter, joined with & when the URL
                // already has a query and with ? otherwise, followed by the optional pop and token
                // values. Example: .../zycl/gold/index becomes .../zycl/gold/index?P, where P
                // comes from MainTabConfig.
                if (url.contains("/zycl/gold/index?")) {
                    url += "&" + MainTabConfig.getWelfareParam();
                    appendWelfareParams(args);
                } else if (url.contains("/zycl/gold/index")) {
                    url += "?" + MainTabConfig.getWelfareParam();
                    appendWelfareParams(args);
                }

                // URL markers: &isShowTitle=0 hides the toolbar content further down,
                // &showContentInStatusBar=1 hides the toolbar, and &isClose=1 or the isClose
                // argument sets closeOnBack. Each marker includes the leading &, so it is not
                // detected when it is the first query parameter.
                if (url.contains("&isShowTitle=0")) {
                    isShowTitle = false;
                    url.replace("&isShowTitle=0", "");
                } else {
                    isShowTitle = true;
                }

                if (url.contains("&showContentInStatusBar=1")) {
                    isShowContentInStatusBar = true;
                } else {
                    isShowContentInStatusBar = false;
                }

                if (url.contains("&isClose=1")) {
                    closeOnBack = true;
                }

                if (!closeOnBack) {
                    closeOnBack = args.getBoolean("isClose", false);
                }

            }

            rightStr = args.getString(KEY_RIGHT_STR);

            postData = args.getString(KEY_POST_DATA);
            argsPresent = true;
        }

        // A saved state always holds KEY_IS_LOAD as true, so a recreated fragment loads even when
        // its arguments set isload to false.
        if (savedInstanceState != null) {

            loadOnCreate = savedInstanceState.getBoolean(KEY_IS_LOAD, loadOnCreate);
        }
        // The JavaScript interface is enabled up front from the initial url. processLoadUrl checks
        // it again on later navigations.
        boolean needJsInterface = CustomWebView.needEnableJavascriptInterface(url);
        LOG.E(TAG, "[WebView_Js]-onCreateView: init OnlineCoverView");
        coverView = new OnlineCoverView(getActivity(), showTitle, closeOnBack, needJsInterface, transparentContainer, inMainTab);
        coverView.setScrollListener(this);
        coverView.setEventListener(new CoverEventHandler());
        coverView.getWebView().getCustomWebView().resetEmptySkip();
        coverView.setWebTheme(Color.WHITE);
        coverView.setWebFlag(showPullToRefresh);
        // transparentContainer is replaced by the cover's own mall-tab state, so the argument only
        // affects how OnlineCoverView is built.
        transparentContainer = coverView.isMallTabEnabled();

        nestedWebView = coverView.getBackgroundWebView();
        progressWebView = coverView.getWebView();
        progressWebView.setOnWebViewEventListener(webViewListener);
        progressWebView.setWebViewCallback(this);
        // Pull-to-refresh reloads the original URL. A data:text/html,chromewebdata URL is
        // reloaded; any other URL is posted with postData or loaded again. In that second case,
        // queued fetches (message 1) are removed and message 2 is queued, which makes
        // IntroProgressCallback ignore later results.
        progressWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                progressWebView.mIsPullRefresh = true;
                BEvent.event("pulldown_refresh");
                String url = webView.getOriginalUrl();
                if (!TextUtils.isEmpty(url)) {
                    webView.stopLoading();
                    if (url.contains("data:text/html,chromewebdata")) {
                        webView.reload();
                    } else {
                        if (!TextUtils.isEmpty(postData)) {
                            webView.postUrl(url, postData.getBytes());
                            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData.getBytes());
                        } else {
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                        if (downloadHandler != null) {
                            downloadHandler.removeMessages(1);
                            downloadHandler.sendEmptyMessageAtTime(2, Long.MAX_VALUE); // never due: stays queued as the cancel mark
                        }
                    }
                }

                // The pull event is logged whether or not a reload happened.
                EventMapData data = new EventMapData();
                data.biz_type = "";
                data.page_type = "freq";
                data.page_name = getPageTitle();
                data.page_key = getPageKey();
                data.cli_res_type = "pull";
                Util.clickEvent(data);
            }
        });

        if (!isEnablePull) {
            progressWebView.disablePull();
        }

        // In a transparent container, the background follows the mask: transparent when the mask
        // hides and half-opaque black (alpha 0x80) when it shows.
        if (transparentContainer) {
            progressWebView.setOnMaskChangeListener(new ProgressWebView.OnMaskChangeListener() {
                @Override
                public void onMaskHide() {
                    progressWebView.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onMaskShow() {
                    progressWebView.setBackgroundColor(0x80000000);
                }
            });
        }
        // webView is assigned only here, so methods that dereference it must run after
        // onCreateView.
        webView = progressWebView.getCustomWebView();
        webView.setmIsNeedShowProgress(false);
        webView.setFragment(this);
        // With a title bar, the toolbar is hidden when the URL asks for content in the status bar.
        // The menu comes from rightStr, or else the playing-trends view is attached. Without a
        // title bar, an immersive layout pads the cover by the status-bar height when
        // needHandleImmersive is set.
        if (showTitle) {
            toolbar = coverView.getToolbar();
            toolbar.enableTitle(true);
            toolbar.setVisibility((isShowContentInStatusBar || !showTitle) ? View.GONE
                    : View.VISIBLE);

            toolbar.setImmersive(getIsImmersive());
            refreshCoverViewDelayed();

            // The generic cover menu is shown only for fragments created without arguments.
            coverView.setMenuState(argsPresent ? View.GONE : View.VISIBLE);
            // A rightStr creates a single text menu item. If it equals the feedback label, the
            // item opens the feedback page; otherwise it ends an ActivityOnline host with result
            // 4098.
            if (!TextUtils.isEmpty(rightStr)) {
                toolbar.inflateMenu(R.menu.menu_webfragment);
                toolbar.getMenu().findItem(R.id.menu_webfragment_top_id)
                        .setTitle(TextUtils.isEmpty(rightStr) ? getString(R.string.top_bookshelf) : rightStr);
                final String menuTitle = rightStr;
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public boolean onMenuItemClick(MenuItem item) {
                        if (((OnlineHelper) mHelper).mIsPause) {
                            SensorsDataAutoTrackHelper.trackMenuItem(item);
                            return true;
                        }
                        if (TextUtils.equals(menuTitle, APP.getString(R.string.feedback_response))) {
                            BEvent.event("myFeedback");
                            openFragment(newInstanceWithUrl(URL
                                    .appendURLParam(URL.URL_MY_FEEDBACK)));
                        } else {
                            if (getActivity() instanceof ActivityOnline) {
                                getActivity().setResult(4098);
                                getActivity().finish();
                            }
                        }
                        SensorsDataAutoTrackHelper.trackMenuItem(item);
                        return false;
                    }
                });

            } else {
                PlayTrendsManager.attach(coverView.getPlayTrendsView());
            }

        } else {
            if (getIsImmersive() && needHandleImmersive) {
                coverView.setPadding(coverView.getPaddingLeft(), (int) (coverView.getPaddingTop() + Util.getStatusBarHeight()), coverView.getPaddingRight(), coverView.getPaddingBottom());
            }
        }

        // When the title bar is off, this is the only place toolbar is assigned. Its content is
        // hidden, but its immersive setting is still applied.
        if (isShowTitle == false) {
            toolbar = coverView.getToolbar();
            if (toolbar != null) {
                toolbar.setImmersive(getIsImmersive());
                toolbar.showContent(false);
            }
        }

        // The first load is skipped when isload is false or when loading waits for onResume. A
        // non-empty postData turns it into a POST.
        if (loadOnCreate) {
            if (!loadDataOnVisible) {
                if (!TextUtils.isEmpty(postData))
                    postUrlWithData(url, postData);
                else
                    loadUrl(url);
            }
        }

        // Passes the initial URI and the web view to ThirdAuthorHelper whether or not the page was
        // loaded.
        if (!TextUtils.isEmpty(url)) {
            ThirdAuthorHelper.handleUri(Uri.parse(url), webView);
        }

        addThemeView(coverView.getWebView());
        if (toolbar != null) {
            addThemeView(toolbar);
            toolbar.onThemeChanged(true);
        }
        if (!showLeftBtn && toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setTitleMargin(Util.dipToPixel(APP.getAppContext(), 20), 0, 0, 0);
        }

        // Only home pages listen for account changes, but onDestroy removes the callback for every
        // instance.
        if (homePage) {
            MineRely.addGlobalAccountChangeCallback(this);
        }

        // With no visible toolbar on an immersive page whose padding is not handled, the refresh
        // spinner moves below the status bar: it starts at the bar's height and ends 20 dp lower.
        if (toolbar == null || toolbar.getVisibility() == View.GONE) {
            if (getIsImmersive() && needHandleImmersive == false)
                coverView.getWebView()
                        .setProgressViewOffset(true, PluginRely.getStatusBarHeight(),
                                PluginRely.getStatusBarHeight() + Util.dipToPixel(getContext(), 20));
        }

        return coverView;
    }

    /**
     * Teardown order: privilege check, playing-trends detach, release of the progress and cover
     * views, web view detach and destroy, download thread stop, account callback removal, then the
     * stay-time report. Exceptions from the base onDestroy are swallowed so that the cleanup still
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "关闭H5页面：当前页面加载的是否购买特权页面："
                    + vipPage
                    + "--是否触发了购买："
                    + payTriggered);
        }

        // When a privilege page triggered a purchase but no privilege is found locally, privileges
        // are requested again after 500 ms.
        if (payTriggered && vipPage) {
            boolean hasVip = PermissionManager.getInstance().hasPrivilege(false);
            LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "购买特权页面，onDestroy时本地校验是否有特权：" + hasVip);
            if (!hasVip) {
                PluginRely.getIreaderHander().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "购买特权页面，onDestroy时本地校验没有特权，主动请求特权信息");
                        PermissionManager.getInstance().requestPrivilege();
                    }
                }, 500);
            }

            if (PluginRely.isDebuggable()) {
                LOG.D("privilege", "关闭购买页，此时是否有特权：" + hasVip);
            }
        }

        if (showTitle) {
            PlayTrendsManager.detach(coverView.getPlayTrendsView());
        }

        if (progressWebView != null) {
            progressWebView.release();
        }

        if (coverView != null) {

            coverView.releaseContext();
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // On API 23 and below, the ad source is released first and the web view is destroyed
            // after the zoom-controls timeout plus 100 ms. Newer versions destroy it at once.
            // Failures in destroy are swallowed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                webView.releaseAdSource();
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) webView.destroy();
                        } catch (Throwable t) {
                        }
                    }
                }, ViewConfiguration.getZoomControlsTimeout() + 100);
            } else {
                webView.destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // quit discards any fetches still queued on the download thread.
        if (downloadThread != null) {
            downloadThread.quit();
        }
        
        MineRely.removeGlobalAccountChangeCallback(this);

        reportStayTime();
    }
    

    /**
     * Child fragment results get the same refresh check as activity results before the base class
     * handles them.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        handleActivityFinishResult(resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * When the page has asked to intercept back, the back key calls the page's registered back
     * function instead of the default handling. If evaluateJavascript throws, the key falls
     * through to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && getCustomWebView().getJavascriptAction().isH5InterceptBack) {
            try {
                webView.evaluateJavascript(getCustomWebView().getJavascriptAction().mBackMethodName + "()", null);
                return true;
            } catch (Exception e) {

            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaving multi-window mode reloads the page; entering it does not.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            webView.reload();
        }
    }

    /**
     * Pauses the web view with the fragment; onResume later resumes both its timers and the view.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        mPageType = "H5页面";
        mPage = pageParameter;
        super.onResume();
        if (coverView != null) {
            coverView.refreshAd();
        }
        resumed = true;
        if (webView != null) {

            // For this pageParameter label, a pending add-JS flag from CountHelper resets the
            // JavaScript interface once and is then cleared.
            if ("福利".equalsIgnoreCase(pageParameter) && CountHelper.Companion.checkAddJs()) {
                webView.reseteJavascriptInterfaceEnable();
                CountHelper.Companion.resetAddJs();
            }

            webView.resumeTimers();
            webView.onResume();
        }

        // Deferred pages load url on resume until a load succeeds. Before that load, a home page
        // whose account changed swaps url for the refresh URL from UserCache and removes the old
        // entry.
        if (loadDataOnVisible) {
            reloadIfNeeded();
            if (!loaded) {
                if (homePage && accountChanged) {
                    accountChanged = false;
                    String oldUrl = url;
                    url = UserCache.getRefreshUrl(oldUrl);
                    UserCache.removeUrl(oldUrl);
                }
                loadUrl(url);
            }
        }

        // Post-login reload: when the original URL is a data: page, the real http URL is used
        // instead. A cached login URL, or for a home page after an account change the refresh URL,
        // is loaded with history clearing. After a login, &loginSuccess=1 is added once, for
        // example u?a=1 becomes u?a=1&loginSuccess=1, and loginSuccess is then cleared.
        if (webView != null) {
            String url = webView.getOriginalUrl();
            if (url != null && url.startsWith("data:text/html")) {
                String url1 = webView.getUrl();
                if (!TextUtils.isEmpty(url1) && url1.startsWith("http")) {
                    url = url1;
                }
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.equals("about:blank", webView.getTitle())) {

                String urlLogined = null;
                if (UserCache.containsUrl(url)) {
                    urlLogined = UserCache.getLoginUrl(url);
                    UserCache.removeUrl(url);
                }
                if (homePage && accountChanged) {
                    accountChanged = false;
                    urlLogined = UserCache.getRefreshUrl(url);
                    UserCache.removeUrl(url);
                }
                if (loginSuccess) {
                    if (!TextUtils.isEmpty(urlLogined)
                            && !urlLogined.contains("&loginSuccess=1")) {
                        urlLogined = urlLogined + "&loginSuccess=1";
                    }
                }
                if (!TextUtils.isEmpty(urlLogined)) {
                    webView.enableChlearHistory();
                    LOG.D("home_web", "onResume homePage loadUrlNoFroce:--" + urlLogined);
                    webView.loadUrlNoFroce(urlLogined);
                }

                if (loginSuccess) {
                    loginSuccess = false;
                    if (!TextUtils.isEmpty(urlLogined)) {
                        urlLogined.replace("&loginSuccess=1", "");
                    }

                }
            }
            // Pages that registered for resume receive javascript:onResume() on every resume.
            if (webView.isRegistOnResume()) {
                String javascript = "javascript:onResume()";
                webView.loadUrl(javascript);
                SensorsDataAutoTrackHelper.loadUrl2(webView, javascript);
            }
        }
        // A pending navigation held in URL.URL_NAVI_BOOKBROWSER_2_ONLINE is loaded once here, and
        // the static field is then emptied. Chapter-tail pages skip it and leave the value in
        // place.
        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && !localChapterTail) { 
            loadUrl(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }
        // The fee manager is reset unless its state is 9, 10 or 11.
        int mFeeState = FeeManager.getInstance().getState();
        if (mFeeState != 11 && mFeeState != 9 && mFeeState != 10) {
            FeeManager.getInstance().reset();
        }
        // Binds the download receiver and ThirdAuthorHelper to this web view again on every
        // resume.
        DownloadReceiver.getInstance().bindWebView(webView);
        ThirdAuthorHelper.onWebViewResume(webView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LOAD, true);
    }

    /**
     * Updates from any other web view are ignored. The flag bits are applied 20 ms later on the
     * cover view; for example, flags 3 with param 0 apply 0 to both the navigation icon and the
     * menu state.
     */
    @Override
    public void updateTitleBar(AbsDownloadWebView view, final int flags, final int param) {
        if (view != webView)
            return;
        coverView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // bit 1: back button, bit 2: menu
                if ((flags & 1) != 0) {
                    coverView.setNavigationIconVisible(param);
                }
                if ((flags & 2) != 0) {
                    coverView.setMenuState(param);
                }
            }
        }, 20);
    }

    /**
     * Returns false without acting; only the after-change callback records anything.
     */
    @Override
    public boolean onBeforeAccountChange(String originNickName, String accountNickName) {
        return false;
    }

    /**
     * The shared load step: records currentUrl, arms historyClearPending for the next page event,
     * resets the empty-skip state, and then posts postData or loads url with a GET. It does not
     * set loaded, so callers that need the onResume guard use loadUrl.
     */
    public void loadRefreshUrl(String url) {
        currentUrl = url;
        historyClearPending = true;
        webView.resetEmptySkip();
        if (!TextUtils.isEmpty(postData)) {
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: postUrl");
            webView.postUrl(url, postData.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView, url, postData.getBytes());
        } else {
            LOG.E(TAG, "[WebView_Js]-loadRefreshUrl: loadurl");
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * An empty url is ignored and loaded stays false, so a deferred page tries again on the next
     * resume.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            showNavigationIcon();
            LOG.E(TAG, "[WebView_Js]-loadURL: loadurl");
            loadRefreshUrl(url);
            loaded = true;
        }
    }

    /**
     * Unlike loadUrl, it loads without checking for an empty URL and leaves loaded unchanged.
     */
    public void loadUrlWithNavIndex(String url, int navIndex) {
        showNavigationIcon();
        loadRefreshUrl(url);
    }

    /**
     * Shop entry: with no network (net type -1) it shows a toast. A missing user name or account
     * parameter starts login. Otherwise the shop entrance opens with the user name appended.
     */
    void openShoppingCart() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pos", "online" + "#" + 0);
        BEvent.event("shopping_cart", map);
        String userName = Account.getInstance().getUserName();
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.online_net_error_tip);
        } else if (TextUtils.isEmpty(userName) || !Account.getInstance().hasKenParam()) {
            startLoginForResult();
        } else {
            openFragment(newInstanceWithUrl(URL.URL_ONLINE_SHOP_ENTRANCE
                    + userName));
        }
    }

    /**
     * Stores the uploaded URL as a quoted JSON argument; for example, a/b.png becomes ("a/b.png").
     * After 2 s it calls the page's registered upload callback with that argument, or reloads
     * currentUrl when none is registered. The host activity must be an ActivityBase.
     */
    public void handleUploadResult(final String uplodadUrl) {
        UploadIconHelper.urlJsonStr = "(" + JSONObject.quote(uplodadUrl) + ")";
        ((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(UploadIconHelper.urlCallBack)) {
                    loadUrlInWebView("javascript:" + UploadIconHelper.urlCallBack
                            + UploadIconHelper.urlJsonStr);
                } else {
                    loadUrlInWebView(currentUrl);
                }
            }
        }, 2000);
    }

    /**
     * Empty data falls back to a GET through loadUrl. With data, an empty url does nothing;
     * otherwise it matches loadRefreshUrl but posts the given data instead of the postData field,
     * and sets loaded.
     */
    public void postUrlWithData(String url, String data) {
        if (TextUtils.isEmpty(data)) {
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl1");
            loadUrl(url);
        } else if (!TextUtils.isEmpty(url)) {
            showNavigationIcon();
            currentUrl = url;
            historyClearPending = true;
            LOG.E(TAG, "[WebView_Js]-postUrl: postUrl2");
            webView.resetEmptySkip();
            webView.postUrl(url, data.getBytes());
            SensorsDataAutoTrackHelper.postUrl2(webView, url, data.getBytes());
            loaded = true;
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public int getInputMode() {
        return android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Static and holding only a weak reference, so a pending HTTP callback does not keep the
     * fragment alive. Results are posted to the main looper because a WebView must be used on the
     * UI thread. The url field receives the isEnd flag from startHtmlDownload.
     */
    private static class IntroProgressCallback implements HttpEventListener {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        private WeakReference<WebFragment> fragmentRef;
        private String url;

        public IntroProgressCallback(WebFragment fragmentActivity, String url) {
            fragmentRef = new WeakReference<WebFragment>(fragmentActivity);
            this.url = url;
        }

        @Override
        public void onHttpEvent(HttpEvent event, int eventType, final Object param) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                // message 2 in the download handler marks the downloads as cancelled
                if (fragmentRef.get().downloadHandler != null
                        && !fragmentRef.get().downloadHandler.hasMessages(2)) {
                    // An error calls setIntroCurrent('', '0', flag). A string result calls it with
                    // the quoted response, '1' and the flag. JSONObject.quote keeps every value a
                    // valid JavaScript string literal.
                    switch (eventType) {
                        case HttpEvent.EVENT_ERROR:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (fragmentRef != null && fragmentRef.get() != null
                                            && fragmentRef.get().webView != null) {
                                        String url = "javascript:setIntroCurrent('','0',"
                                                + JSONObject.quote(IntroProgressCallback.this.url) + ")";
                                        fragmentRef.get().webView.loadUrl(url);
                                        SensorsDataAutoTrackHelper.loadUrl2(fragmentRef.get().webView, url);
                                    }
                                }
                            });

                            break;
                        case HttpEvent.EVENT_STRING:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (fragmentRef != null && fragmentRef.get() != null
                                            && fragmentRef.get().webView != null) {
                                        String url = "javascript:setIntroCurrent(" + JSONObject.quote(String.valueOf(param)) + ",'1',"
                                                + JSONObject.quote(IntroProgressCallback.this.url) + ")";
                                        fragmentRef.get().webView.loadUrl(url);
                                        SensorsDataAutoTrackHelper.loadUrl2(fragmentRef.get().webView,url);

                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Cover events: 1 is back, which finishes this fragment when closeOnBack is set and otherwise
     * calls the activity's onBackPressed. Event 2 clears the cover stack on the bookshelf or
     * finishes any other host activity. Event 4 opens the shopping cart.
     */
    private class CoverEventHandler implements OnlineCoverView.OnCoverEventListener {
        @Override
        public void onCoverEvent(OnlineCoverView coverView, int event,
                                 Object data) {
            switch (event) {
                case 1:
                    if (closeOnBack) {
                        finish();
                    } else {
                        getActivity().onBackPressed();
                    }
                    break;
                case 2:
                    if (getActivity() instanceof ActivityBookShelf) {
                        getCoverFragmentManager().clearTop();
                    } else {
                        getActivity().finish();
                    }
                    break;
                case 4:
                    openShoppingCart();
                    break;
                default:
                    break;
            }
        }
    }
}
