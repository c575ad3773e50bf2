/*
 * Runs a two-page onboarding screen that collects a reading preference and an age, then reports
 * the choice to a server and either returns a result or opens the main screen. Page fragments are
 * swapped in one container through showPage, and the public setters fill the categories and age
 * that requestCategories sends. The request's outcome comes back through a weakly held listener,
 * which calls returnToCaller with true on a string response and false on an error. onCreate must
 * run init before initView, so the network source is fixed and the fragments exist before pages or
 * keys are handled.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;
import com.vellelor.iReaderFree.R;
import com.umeng.umzid.ZIDManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamUtil;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.DeviceIdEncoder;
import com.torbedor.iReader.app.TabSourceHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.DeviceIdUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectUserInfoActivity extends ActivityBase {

    public static final String TAG = "common_reyun_Select";
    //需要展示的是第几个页面
    public static final int PAGE_READING_PREFER = 0;//每日阅读偏好
    /**
     * Page indexes understood by showPage; any other value falls back to the reading-preference
     * page.
     */
    public static final int PAGE_USER_AGE = 1;//选择年龄
    /**
     * Assigned in initView, so showPage must not run before onCreate has finished.
     */
    private FragmentManager fragmentManager;
    /**
     * Used only for the first commit in initView; later page changes open their own transaction.
     */
    private FragmentTransaction transaction;
    private CollectReadingPreferFragment readingPreferFragment;
    private CollectUserAgeFragment userAgeFragment;
    /**
     * Only set when the launching intent carried a "mainIntent" extra.
     */
    private Intent mainIntent;
    //需要展示的页面来源
    public static final int FROM_UNKNOWN = -1;//未知
    public static final int FROM_NO_NETWORK = 1;//无网状态
    public static final int FROM_NETWORK = 2;//有网状态
    /**
     * Stays -1 until initNetworkType runs; any positive value means the source is already fixed.
     */
    private int from = FROM_UNKNOWN;
    private String categories;//选书时选中的分类ID
    private String ageId = "0";//默认 0
    private HttpEventListener httpListener = new ActivityHttpHandler(this);
    /**
     * Only read from the extras when a main intent is present, so a launch without one always
     * returns a result to the caller.
     */
    private boolean needBackToMain;// 是否需要直接跳转到主页面

    /**
     * A JSONException from put is ignored, so the caller may get a partly filled object. For
     * example, result true, no categories set and the default age give
     * {"result":true,"categories":"0","age_id":"0"}.
     */
    private JSONObject buildResultJson(boolean result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("categories", getCategories());
            jsonObject.put("age_id", ageId);
        } catch (JSONException ignore) {
        }
        return jsonObject;
    }

    private String getCategories() {
        // Null or empty categories become "0" and are written back, so the JSON, the request and
        // the saved preference all carry the same value.
        if (TextUtils.isEmpty(categories)) {
            categories = "0";
        }
        return categories;
    }

    /**
     * With needBackToMain unset, the caller gets RESULT_OK and a JSON string under "data" even
     * when the request failed; "result" tells them apart. With it set, the categories are kept as the
     * library's preference, the stored main intent (or the bookshelf) is opened without animation
     * and this screen finishes.
     */
    private void returnToCaller(boolean result) {
        if (!needBackToMain) {
            Intent intent = new Intent();
            intent.putExtra("data", buildResultJson(result).toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // no caller hears a result here: the choice is kept on the device, as the shelf's guide result keeps it
            ChannelManager.getInstance().saveUserPrefer(getCategories());
            if (mainIntent != null) {
                TabSourceHelper.launchIntent(this, mainIntent);
                Util.overridePendingTransition(this, 0, 0);
            } else {
                Intent intentShelf = new Intent(this, ActivityBookShelf.class);
                intentShelf.putExtra("fromActivityWeb", true);
                intentShelf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentShelf);
                Util.overridePendingTransition(this, 0, 0);
            }
            finish();
        }
    }

    private static class ActivityHttpHandler implements HttpEventListener {

        // 使用弱引用，避免内存泄漏
        private WeakReference<CollectUserInfoActivity> activityRef;

        public ActivityHttpHandler(CollectUserInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onHttpEvent(HttpEvent event, int type, Object obj) {
            // The activity may already have been collected by the time the response arrives; then
            // the event is dropped.
            final CollectUserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (type) {
                case HttpEvent.EVENT_ERROR:// 请求失败
                    // Unlike the string case, an error result is delivered without checking
                    // isFinishing.
                    activity.returnToCaller(false);
                    break;
                case HttpEvent.EVENT_STRING:// 收到数据
                    // The response body is only logged and never parsed; receiving any string
                    // counts as success.
                    String result = (String) obj;
                    LOG.W(TAG, "内置书请求result:" + result);
                    // Stops a late response from finishing or relaunching a screen that is already
                    // closing.
                    if (activity.isFinishing()) {
                        LOG.E(TAG, "当前activity已经关闭了，不再执行后续逻辑");
                        break;
                    }
                    activity.returnToCaller(true);
                    break;
            }
        }
    }

    private void requestCategories() {
        HttpChannel ch = new HttpChannel();
        // Every parameter starts with "&", so the built string is appended directly after the URL
        // constant.
        StringBuilder sb = new StringBuilder();
        sb.append("&channel=");
        sb.append(Device.CHANNEL_ID);
        sb.append("&version=");
        sb.append(Device.APP_UPDATE_VERSION);

        sb.append("&from=");
        // Sends the raw constant, 1 for no network or 2 for network, as decided by
        // initNetworkType.
        sb.append(from);
        sb.append("&categories=");
        sb.append(getCategories());
        sb.append("&age_id=");
        sb.append(ageId);

        sb.append("&androidIdE=");
        sb.append(DeviceIdEncoder.encode(DeviceInfor.getAndroidId()));

        sb.append("&pAndroidIdE=");
        sb.append(DeviceIdEncoder.encode(DeviceIdUtil.getPAndroidId(this)));

        // The sex parameter is always sent as 1.
        sb.append("&sex=").append(1);

        String aaid = ZIDManager.getInstance().getZID(APP.getAppContext());
        sb.append("&aaid=" + aaid);

        try {
            sb.append("&model=");
            // The model name is URL-encoded; if encoding throws, the placeholder "abc" is sent
            // instead.
            sb.append(URLEncoder.encode(DeviceInfor.mModelNumber, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("&model=abc");
        }
        String usr = Account.getInstance().getUserName();
        Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put("usr", usr);
        // The map starts with only the user name, the signing utility adds its parameters, and the
        // sorted result is appended as one query fragment.
        AccountParamUtil.appendSignParams(tmpMap);
        sb.append("&").append(Util.getSortedParamStr(tmpMap));

        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "requestBookByCategories - usr:" + usr);
        }
        // The listener is attached before the request is sent, so the response reaches
        // returnToCaller.
        ch.setHttpEventListener(httpListener);
        String url = URL.appendURLParam(URL.URL_GET_BOOK_CLASSFY_V5400 + sb, false, false);
        ch.requestGet(url);

        if (PluginRely.isDebuggable()) {
            LOG.I("common_reyun", "选男女请求:" + url);
        }
    }

    /**
     * 启动收集用户信息页面，并结束当前页面
     */
    public static void start(Activity activity, Intent mainIntent) {
        // Records in shared preferences that the collection screen has been shown.
        SPHelper.getInstance().setBoolean("sp_key_collect_user_info", true);
        Intent intent = new Intent(activity, CollectUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mainIntent", mainIntent);
        // Always set, so a screen started this way opens the main screen instead of returning a
        // result.
        bundle.putBoolean("needBackToMain", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, 0, 0);
        // The launching activity finishes with no transition, so this screen replaces it in the
        // back stack.
        activity.finish();
    }
    public int getFrom() {
        return from;
    }

    public void initNetworkType() {
        if (from > 0) {
            //已经确定过了
            return;
        }
        // A page type of "none" means no network; every other value, including null, counts as
        // having a network.
        String fromPageType = SensorsDataHelper.getFromPageType();
        if (TextUtils.equals("none", fromPageType)) {// 无网状态
            from = FROM_NO_NETWORK;
            return;
        }
        //其它情况设置为有网状态
        from = FROM_NETWORK;
    }

    public void showPage(int which) {
        // Each call opens a fresh transaction and replaces whatever fragment the container holds.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (which) {
            case PAGE_READING_PREFER:
                ft.replace(R.id.fragment_container, readingPreferFragment);
                break;
            case PAGE_USER_AGE:
                ft.replace(R.id.fragment_container, userAgeFragment);
                break;
            default://默认显示每日阅读偏好
                ft.replace(R.id.fragment_container, readingPreferFragment);
                break;
        }
        // Allows a commit after the state is saved, at the cost of possibly losing that change
        // when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void fetchCategories() {
        // Public entry point to send the collected categories and age.
        requestCategories();
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setAgeId(String ageId) {
        this.ageId = ageId;
    }

    private void initView() {
        readingPreferFragment = new CollectReadingPreferFragment();
        userAgeFragment = new CollectUserAgeFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The reading-preference page is always shown first.
        transaction.replace(R.id.fragment_container, readingPreferFragment);
        transaction.commitAllowingStateLoss();
    }

    private void init() {
        initNetworkType();
        // Logs a behaviour event once for each creation of the screen.
        BEvent.event("loading_new");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the age page is showing, any key event, not only back, returns to the preference
        // page and is consumed.
        if (userAgeFragment.isShowing()) {
            showPage(PAGE_READING_PREFER);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_user_info);
        // The intent to open when the flow ends is carried as a Parcelable inside the launching
        // intent.
        Intent intent = getIntent().getParcelableExtra("mainIntent");//返回时要启动的页面

        if (intent != null) {
            mainIntent = intent;
            needBackToMain = getIntent().getBooleanExtra("needBackToMain", false);
        }

        // Switches off the base activity's gesture handling for this screen.
        setGuestureEnable(false);

        // init fixes the network source before initView builds the fragments that will read it.
        init();//初始化
        initView();//初始化所有视图
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Stretches the decor view to fill the screen in both directions and applies the change at
        // once through the window manager.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(decorView, layoutParams);
        // The gravity is written on the window's attributes object after the layout update has
        // been applied.
        window.getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public void setGuestureEnable(boolean enabled) {
        super.setGuestureEnable(enabled);
    }

    /**
     * These lifecycle and focus overrides only forward to the base activity and add no behaviour
     * of their own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
