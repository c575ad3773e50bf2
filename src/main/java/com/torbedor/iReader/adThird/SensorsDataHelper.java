/*
 * Wraps the SensorsDataAPI analytics SDK for the reader app. init configures the SDK once with the
 * log URL and its options, logs in the current account, and registers fixed super properties plus
 * per-event dynamic ones, including a session id that getSessionId creates lazily and
 * resetSessionId discards. Most track methods build a JSONObject from the key constants declared
 * below and pass it to trackEvent2, which fills page_type, page, from_page_type and from_page from
 * the shared PAGE_BUNDLE before calling SensorsDataAPI.track; others send through
 * MineRely.sensorsTrack or straight to the SDK. PAGE_BUNDLE is advanced by updatePage and
 * updatePageState, which copy the outgoing page into the new bundle's from_ fields, or edited in
 * place by setPageParams. Launch events tracked while Account has no user name are also copied
 * into PENDING_EVENT_LIST, so that flushPendingEvents can send them again and flush.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.listener.SAEventListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.AppFlags;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceIdEncoder;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NotificationStatusUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import vip.PermissionManager;

/**
 * Every member is static, so PAGE_BUNDLE, the session id, the init guard and the pending list are
 * shared by the whole process and the class is used without instances.
 */
public class SensorsDataHelper {
    //网络url
    private static String SENSORS_URL = URL.URL_BASE_ZY_SENSORS_LOG + "/log-agent/sensorlog";
    private static final String SENSORLOG_PATH = "/log-agent/sensorlog";
    //当前页面信息
    public static Bundle PAGE_BUNDLE = new Bundle();
    //***************************************事件名称********************************
    public static final String BOOKSHELF_CLICK = "bookshelf_click";
    /**
     * Differs from GET_ITEM_EVENT ("get_Item") and V3_GET_ITEM only in letter case or prefix. The
     * SDK treats each spelling as a separate event name, so a caller must use the exact constant
     * its event is already reported under.
     */
    public static final String GET_ITEM = "get_item";
    /**
     * Likewise distinct from CLICK_ITEM_EVENT ("click_Item"), which is the name the reading-page,
     * ad-float, unlock and catalog click methods below actually send.
     */
    public static final String CLICK_ITEM = "click_item";
    public static final String GET_READ_CONTENT = "get_read_content";
    public static final String CLICK_READ_CONTENT = "click_read_content";
    public static final String READ_NOVEL = "read_novel";
    public static final String V3_READ_NOVEL = "v3_read_novel";
    public static final String START_READ_NOVEL = "start_read_novel";
    public static final String V3_START_READING = "v3_start_reading";
    public static final String V3_FINISH_READING = "v3_finish_reading";
    public static final String ITEM_SHOW = "item_show";
    public static final String ITEM_CLICK = "item_click";
    /**
     * Private because only trackPushPopup sends it, as the first of its two events.
     */
    private static final String PUSH_POP_UP = "push_pop_up";
    public static final String READING_EXPOSURE_SHOW = "reading_exposure_show";
    public static final String READING_EXPOSURE_CLICK = "reading_exposure_click";
    public static final String READING_EXPOSURE_BOOKSHOW = "reading_exposure_bookshow";
    public static final String READING_PAGE_MOBAO_SHOW = "reading_page_mobao_show";
    public static final String READING_PAGE_MOBAO_CLICK = "reading_page_mobao_click";
    public static final String CLICK_SHARE = "click_share";
    public static final String CLICK_SHARE_RESULT = "click_share_result";
    /**
     * Mixed-case twin of POPUP_WINDOW ("popup_window"); trackPopupPage sends this spelling.
     */
    public static final String POPUP_WINDOW_EVENT = "popup_Window";
    /**
     * trackClickWindow sends this "click_Window" spelling, while trackPushPopup sends CLICK_WINDOW
     * ("click_window") through AdTrackHelper.
     */
    public static final String CLICK_WINDOW_EVENT = "click_Window";
    public static final String POP_WINDOW = "pop_window";
    public static final String POP_PUSH = "pop_push";
    public static final String GET_WINDOW_CONTENT = "get_window_content";
    public static final String CLICK_THINK_ACTION = "click_think_action";
    public static final String CLICK_BOOKCOMMENT_ACTION = "click_bookcomment_action";
    public static final String CLICK_CHAPTERCOMMENT_ACTION = "click_chaptercomment_action";
    public static final String QUIT_READING = "quit_reading";
    public static final String V3_QUIT_READING = "v3_quit_reading";
    public static final String CLICK_AGESELECT_CONTENT = "click_ageselect_content";
    public static final String ENTER_AGESELECT_PAGE = "enter_ageselect_page";
    public static final String CLICK_PREFERENCESELECT_CONTENT = "click_preferenceselect_content";
    public static final String ENTER_PREFERENCESELECT_PAGE = "enter_preferenceselect_page";
    //*************************************用户信息ID**********************************
    public static final String BOOK_ID = "book_id";
    /**
     * The reading and unlock methods write chapters under this plural key, whereas trackLoadToken
     * writes the literal "chapter_id", so the two land in different properties.
     */
    public static final String CHAPTERS_ID = "chapters_id";
    public static final String CHAPTER_NUMBER = "chapter_number";
    public static final String ITEM_ID = "item_id";
    public static final String CLICK_ITEM_ID = "click_item_id";
    public static final String CONTENT_ID = "content_id";
    public static final String PUSH_ID = "push_id";
    public static final String VIDEO_ID = "video_id";
    //********************************公共属性***********************************
    public static final String CONTENT = "content";
    public static final String POSITION = "position";
    public static final String BLOCK = "block";
    public static final String PAGE = "page";
    /**
     * PAGE_TYPE, PAGE, FROM_PAGE_TYPE and FROM_PAGE are both the keys of PAGE_BUNDLE and the
     * property names trackEvent2 writes from it, so a value a caller puts under them is normally
     * replaced.
     */
    public static final String PAGE_TYPE = "page_type";
    public static final String FROM_PAGE = "from_page";
    public static final String FROM_PAGE_TYPE = "from_page_type";
    public static final String RESULT = "result";
    public static final String IS_NIGHT_MODE = "is_night_mode";
    public static final String IS_HORIZONTAL_SCREEN = "is_horizontal_screen";
    public static final String TURNING_PAGE = "turning_page";
    public static final String IS_FULLSCREEN_TURNING = "is_fullscreen_turning";
    public static final String ITEM_TYPE = "item_type";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String FROM_TAB = "from_tab";
    public static final String PRESENT_PAGE = "present_page";
    public static final String PRESENT_PAGE_TYPE = "present_page_type";
    public static final String WINDOW_NAME = "window_name";
    //************************************标识*******************************
    public static final String START_SOURCE = "start_source";//启动来源
    public static final String PUSH = "push";
    public static final String START_TYPE = "start_type";
    public static final String START_STEP_TYPE = "start_step_type";

    private static final String TAG = "SensorsDataHelp";

    //********************************属性取值*************************************
    public static final String BUTTON = "button";
    /**
     * Same string as BUTTON, so both constants write the same "button" property; putting both on
     * one object keeps only the later value.
     */
    public static final String BUTTON_2 = "button";
    public static final String BOOK = "book";
    public static final String IS_REAL_READ = "is_real_read";
    /**
     * The Chinese values from here on are sent verbatim as property values, so changing one
     * changes the value seen in reports.
     */
    public static final String READ_HISTORY = "阅读记录";
    public static final String BOOKSHELF_TOP_BANNER = "书架顶部banner";
    /**
     * SOURCE_BOOKSHELF, LOCATION_BOOKSHELF and BOOKSHELF_PAGE all hold "书架". READ_PAGE_MENU and
     * READ_MENU_LOCATION share a value, as do CLOUD_BOOKSHELF and CLOUD_BOOKSHELF_LOCATION. Equal
     * strings cannot be told apart once sent.
     */
    public static final String SOURCE_BOOKSHELF = "书架";
    public static final String READ_PAGE_MENU = "阅读页菜单";
    public static final String READ_PAGE_CATALOG = "阅读页目录";
    public static final String OPEN_APP_DIRECTLY = "打开app直接进入";
    public static final String CLIENT_PUSH = "客户端推送";
    public static final String TTS_PLAY_PAGE = "TTS播放页";
    public static final String BOOK_DETAIL_CATALOG = "书籍详情页_目录";
    public static final String START_BY_USER = "主动启动";
    public static final String START_BY_PUSH = "push启动";
    public static final String READ_MENU_LOCATION = "阅读页菜单";
    public static final String READ_EXIT_DIALOG = "阅读页退出弹窗";
    public static final String CLOUD_BOOKSHELF = "云书架";
    public static final String BOOKSHELF_RECOMMEND = "书架_推荐";
    public static final String LOCATION_BOOKSHELF = "书架";
    public static final String BOOKSHELF_TOOL_AREA = "书架工具区";
    public static final String BOOKSHELF_SECOND_LEVEL = "书架二级";
    public static final String READ_HISTORY_MINE = "阅读记录_我的";
    public static final String READ_HISTORY_BOOKSTORE = "阅读记录_书城";
    public static final String READ_HISTORY_BOOKSHELF = "阅读记录_书架";
    public static final String BOOKSHELF_PAGE = "书架";
    public static final String BOOKSHELF_MENU = "书架菜单";
    public static final String BOOKSHELF_GROUP = "书架分组";
    public static final String BOOKSHELF_NEW_CATEGORY_DIALOG = "书架新建分类弹窗";
    public static final String BOOK_COMMENT = "书评";
    public static final String CHAPTER_COMMENT = "章评";
    public static final String THINK = "想法";
    public static final String MINE_PAGE_MESSAGE = "我的页面消息";
    public static final String PUBLISH_THINK_SUCCESS_BUBBLE = "发布想法成功气泡";
    public static final String READ_PAGE = "阅读页";
    public static final String BOOK_DETAIL_PAGE = "书籍详情页";
    public static final String CLOUD_BOOKSHELF_LOCATION = "云书架";
    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";
    public static final String DETAIL_CASH_RED_PACKET = "详情页现金红包";
    public static final String CHAPTER_END_CASH_RED_PACKET = "章尾现金红包";
    public static final String ALIPAY_SMALL_RED_PACKET = "支付宝小额红包";
    public static final String JOIN_BOOKSHELF_TASK = "加入书架任务";
    public static final String TOTAL_READ_TIME_TASK = "累计阅读时长任务";
    public static final String NEW_USER_READ_WELFARE_EXIT = "新人阅读福利-退出";
    public static final String CHURN_USER_COIN_EXIT = "预流失用户金币-退出";
    public static final String BOOKSHELF_CLOUD_BOOKSHELF = "书架-云书架";
    public static final String BOOKSHELF_LOGIN_REMINDER = "书架-登录提醒组件";
    //***********************************指标枚举*****************************************
    public static final String PUSH_NOTIFICATION_DELIVERY = "push_notification_delivery";
    public static final String PUSH_CLICK = "push_click";
    public static final String CLICK_PUSH = "click_push";
    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String PAGE_NUMBER = "page_number";
    public static final String COMMENT_TYPE="comment_type";
    public static final String COMMENT_RESOUCE = "comment_resouce";

    public static final String JOIN_BOOKSHELF = "join_bookshelf";
    public static final String  APP_START= "app_start";
    public static final String  IS_FIRST_TIME= "$is_first_time";
    public static final String  REST_REMINDER= "rest_reminder";
    public static final String  IS_BUSINESS_PUT_BOOK= "is_business_put_book";

    public static final String  SUCCESS_OR_NOT= "success_or_not";
    public static final String  STAY_TIME= "stay_time";
    public static final String  TASK_AD_SHOW= "task_ad_show";
    public static final String  TASK_AD_CLICK= "task_ad_click";

    public static final String  POPUP_WINDOW= "popup_window";
    public static final String  CLICK_WINDOW= "click_window";
    public static final String  CLICK_ITEM_EVENT= "click_Item";
    public static final String  GET_ITEM_EVENT= "get_Item";
    public static final String  V3_CLICK_ITEM= "v3_click_Item";
    public static final String  V3_GET_ITEM= "v3_get_Item";
    public static final String  CLOSE_WINDOW= "close_Window";
    public static final String  CLICK_PAGE_EVENT= "click_Page";
    public static final String  REWARD_BUTTON= "reward_button";
    public static final String PUSH_CHANNEL="push_channel";
    public static final String CID="cid";
    public static final String PUSH_TYPE="push_type";
    public static final String CONTAINER_TYPE="container_type";

    public static final String  TTS_END= "tts_end";
    public static final String  OPERATION_WHILE_READING= "operation_while_reading";
    public static final String  PUSH_CONTENT= "push_content";
    public static final String  PUSH_TITLE= "push_title";
    /**
     * Holds the same "push_title" string as PUSH_TITLE.
     */
    public static final String  PUSH_TITLE_TEXT= "push_title";
    public static final String  READING_COLOR_SELECTED= "reading_color_selected";
    public static final String  PREFERENCE_SELECTED= "preference_selected";
    public static final String  BOOKSTORE_REC_ONCE_INSTALL= "bookstore_rec_once_install";
    public static final String  BOOKSTORE_DISPLAY_TYPE= "bookstore_display_type";

    public static final String  ENTER_PAGE= "enter_Page";
    public static final String  LEAVE_PAGE= "leave_Page";

    public static final String  LAUNCH_TIME= "launch_time";
    public static final String  CONNSUM_USETIME= "connsum_usetime";
    public static final String  MAIN_ITEM_ID= "main_item_id";
    public static final String  MAIN_CHAPTER= "main_chapter";
    public static final String  MAIN_CHAPTER_REMAIN= "main_chapter_remain";
    public static final String  MAIN_PROGRESS= "main_progress";
    public static final String  MAIN_USER_DEEPTH= "main_user_deepth";
    public static final String  MAIN_STATUS= "main_status";
    public static final String  POSITION_NUMBER= "position_number";
    public static final String  POSITION1= "position1";
    public static final String  POSITION2= "position2";
    public static final String  PAGE_DISPLAY_PROGRESS= "page_display_progress";
    public static final String  PAGE_DISPLAY_FORM= "page_display_form";
    /**
     * Same string as PAGE_DISPLAY_FORM.
     */
    public static final String  PAGE_DISPLAY_FORM_2= "page_display_form";
    public static final String  PROGRESS_DISPLAY_RANGE= "progress_display_range";
    public static final String  REWARD_TYPE1= "reward_type1";
    public static final String  REWARD_AMOUNT1= "reward_amount1";

    public static final String  OPERATION_TYPE= "operation_type";
    public static final String  CONTENT_NUMBER= "content_number";
    public static final String  CONTENT_STYLE= "content_style";

    public static final String  SHOW_LOCATION= "show_location";
    public static final String  CLICK_LOCATION= "click_location";
    public static final String  CURRENT_LOCATION= "current_location";
    public static final String  SHARE_LOCATION= "share_location";
    public static final String  SHARE_METHOD= "share_method";
    public static final String  IS_USER_ADD= "is_user_add";
    public static final String  BOOK_SOURCE= "book_source";
    public static final String  BOOKSTORE_COMPLETE_QUANTITY= "bookstore_complete_quantity";
    /**
     * Same "push_type" string as PUSH_TYPE.
     */
    public static final String  PUSH_TYPE_EVENT= "push_type";

    public static final String CLICK_ITEM_NAME = "click_item_name";
    public static final String CLICK_PAGE  = "click_page";
    public static final String APP_SCREEN  = "app_screen";
    public static final String IS_HIDE_THINK  = "is_hide_think";
    public static final String POSITION_ID  = "position_id";
    public static final String AUTO_SUBSCRIBE  = "auto_subscribe";
    public static final String ERR_MSG  = "err_msg";
    public static final String USER_TYPE  = "user_type";
    public static final String READ_PROGRESS  = "read_progress";
    public static final String READ_SOURCE  = "read_source";
    public static final String READ_TIME  = "read_time";
    public static final String IS_LAST_CHAPTER  = "is_last_chapter";
    public static final String READ_SENTENCES  = "read_sentences";
    public static final String READ_CHAPTERS  = "read_chapters";
    public static final String VIEW_THINK  = "view_think";
    public static final String SENTENCE_ID  = "sentence_id";
    public static final String LAUNCH_TO_MAIN  = "launch_to_main";
    public static final String LAUNCH_TO_AD  = "launch_to_ad";
    public static final String AD_TO_MAIN  = "ad_to_main";
    public static final String RESUME_FROM_BACKGROUND  = "$resume_from_background";
    public static final String PAGE_ADD_UP  = "page_add_up";
    public static final String AWAKEN_BOOK  = "awaken_book";
    public static final String ADDED_TO_BOOKSTORE  = "added_to_bookstore";
    public static final String BOOKSTORE_TOTAL_QUANTITY  = "bookstore_total_quantity";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY  = "bookstore_uncomplete_quantity";
    public static final String BOOKSTORE_READING_OVER_QUANTITY  = "bookstore_reading_over_quantity";
    public static final String POPUP_BALL  = "popup_Ball";
    public static final String CLICK_BALL  = "click_Ball";
    public static final String GET_BALL  = "get_Ball";
    public static final String ITEM_NAME  = "item_name";
    public static final String BUTTON_NAME  = "button_name";
    public static final String STANDBY1  = "standby1";
    public static final String STANDBY2  = "standby2";
    /**
     * The value is "window_type"; the suffix in the constant name does not appear in the sent key.
     */
    public static final String WINDOW_TYPE_MILD  = "window_type";
    public static final String SWITCH_STATUS  = "switch_status";
    public static final String REMINDER_ENTRANCE  = "reminder_entrance";
    public static final String SCREEN_TYPE  = "screen_type";

    public static final String CLOSING_TIME = "closing_time";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_NAME = "ad_name";
    public static final String POPUP_TOAST = "popup_Toast";
    public static final String BUTTON_NUMBER = "button_number";

    public static String TYPE_SY = "SY";
    public static String TYPE_DY = "DY";
    public static String FLAG_YES = "Y";
    public static String FLAG_NO = "N";

    /**
     * Returns whatever id the SDK hands out. If that call throws, the exception is logged and -1
     * is returned instead, so callers never see it.
     */
    public static long getIncrementId(){
        try {
            return SensorsDataAPI.getIncrementId();
        }catch (Exception e){
            LOG.e(e);
            return -1;
        }
    }

    /**
     * Lazily creates the session id with double-checked locking. After resetSessionId clears it,
     * the next call produces a fresh one; that call often comes from the dynamic super properties
     * while an event is being built.
     */
    public static String getSessionId(){
        // Unlocked fast path: once the id is set, callers read the volatile field without
        // contending on sessionLock.
        if (TextUtils.isEmpty(SESSION_ID_VALUE)){
            synchronized (sessionLock){
                // Second check under the lock, so that two threads that both saw an empty id
                // generate it only once and both return the same value.
                if (TextUtils.isEmpty(SESSION_ID_VALUE)){
                    generateSessionId();
                }
            }
        }
        return SESSION_ID_VALUE;
    }
    /**
     * volatile so that a value written inside the lock by one thread is visible to the unlocked
     * first check in other threads.
     */
    private static volatile String SESSION_ID_VALUE ;
    private static final Object sessionLock = new Object();

    // 成功时取该步骤前后两个时间点之差，失败时取自启动以来的耗时
    private static long computeConnsumUseTime(String eventName,String result){
        long startTime;
        long endTime;
        // equals is called on the literal, so a null result or any text other than exactly
        // "success" takes the failure branch below.
        if ("success".equals(result)) {
            // Example: with attach start at 1000 and PluginRely.requestTime at 1800, a successful
            // task_toufang_launch_req reports 800.
            if ("task_toufang_launch_req".equals(eventName)) {
                startTime = IreaderApplication.getAttachStartMillis();
                endTime = PluginRely.requestTime;
            } else if ("task_toufang_distribution_req".equals(eventName)) {
                startTime = PluginRely.requestTime;
                endTime = PluginRely.getBookTime;
            } else if ("task_toufang_getchapter_req".equals(eventName)) {
                startTime = PluginRely.getBookTime;
                endTime = IreaderApplication.getAttachEndMillis();
            } else if ("task_toufang_openbook".equals(eventName)) {
                startTime = IreaderApplication.getAttachEndMillis();
                endTime = IreaderApplication.getCreateEndMillis();
            } else if ("task_toufang_engineiniti_req".equals(eventName)) {
                startTime = IreaderApplication.getCreateStartMillis();
                endTime = IreaderApplication.getCreateEndMillis();
            } else if ("task_toufang_report".equals(eventName)) {
                startTime = IreaderApplication.getCreateStartMillis();
                endTime = IreaderApplication.getResumeMillis();
            } else {
                // A successful event whose name is not one of the six listed reports 0 rather than
                // a duration.
                return 0;
            }
        }else {
            // Example: on failure, an attach start of 1000 and a current time of 5000 give 4000,
            // the time elapsed since startup whichever step failed.
            startTime = IreaderApplication.getAttachStartMillis();
            endTime = System.currentTimeMillis();
        }
        return endTime-startTime;
    }

    /**
     * Configures and starts the SDK once per process; later calls return at once because of
     * INITIALIZED.
     */
    public static void init(Context context) {
        if (INITIALIZED) {
            return;
        }
        // Set before the SDK work, so if anything below throws, the helper still counts as
        // initialised and later init calls do nothing.
        INITIALIZED = true;
        // Creates the session id up front, so the dynamic super properties registered below have a
        // value from the first event.
        generateSessionId();
        // SENSORS_URL is the server address handed to the SDK for sending events.
        SAConfigOptions saConfigOptions = new SAConfigOptions(SENSORS_URL);
        // Android ID collection follows ActivityUtil.canCollectAndroidId() at this moment;
        // enableCollectAndroidId2 can re-apply that answer to the running SDK's options.
        saConfigOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false).enableCollectAndroidId(ActivityUtil.canCollectAndroidId()).enableLog(false);
        saConfigOptions.enableVisualizedAutoTrack(false);
        // Must precede every sharedInstance() call below, so those calls act on the instance
        // configured here.
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // Of the listener's callbacks only trackEvent has a body, which logs each event JSON;
        // login, identify, logout and resetAnonymousId are left empty.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void trackEvent(JSONObject eventJson) {
                // Wrapped so that a failure while logging an event is itself logged and never
                // propagates back into the SDK's tracking.
                try {
                    LOG.I("SensorTrackEvent", String.valueOf(eventJson));
                } catch (Throwable throwable) {
                    LOG.E("SensorTrackEventError", throwable.getMessage());
                }
            }

            @Override
            public void login() {

            }

            @Override
            public void identify() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void resetAnonymousId() {

            }
        });
        // With no stored user name, loginUser returns without calling the SDK, so the SDK keeps
        // the identity it started with.
        loginUser(Account.getInstance().getUserName());
        // Registered after the SDK has started, so these properties are attached to every event
        // tracked from now on.
        registerSuperProperties2();
        //开启自动track页面采集
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

    }

    /**
     * Returns false for a null bundle. Otherwise it returns true only when the bundle's page_type
     * and page (a missing value counts as "") equal both the current page fields and the current
     * from_ fields of PAGE_BUNDLE.
     */
    private static boolean isSamePage(Bundle bundle) {
        if (bundle != null && bundle.getString(PAGE_TYPE, "").equals(PAGE_BUNDLE.getString(PAGE_TYPE)) && bundle.getString(PAGE, "").equals(PAGE_BUNDLE.getString(PAGE))
                && bundle.getString(PAGE_TYPE, "").equals(PAGE_BUNDLE.getString(FROM_PAGE_TYPE)) && bundle.getString(PAGE, "").equals(PAGE_BUNDLE.getString(FROM_PAGE)))
            return true;
        return false;
    }


    /**
     * Sent through MineRely.sensorsTrack under "load_token" rather than through trackEvent2; any
     * exception is printed and swallowed.
     */
    public static void trackLoadToken(int bookId, int chapterId, int tokenLen, String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId);
            jsonObject.put("chapter_id", chapterId);
            jsonObject.put("token_len", tokenLen);
            jsonObject.put("tempSb", errMsg);
            MineRely.sensorsTrack("load_token", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read and set only by init.
     */
    private static boolean INITIALIZED = false;

    /**
     * Overwrites the id unconditionally with the MD5 of a random UUID plus the current millisecond
     * time, or with that raw text if the MD5 helper throws. getSessionId calls it under
     * sessionLock; init calls it directly.
     */
    private static void generateSessionId(){
        try {
            SESSION_ID_VALUE = MD5.getMD5(UUID.randomUUID().toString() + System
                    .currentTimeMillis());
        }catch (Exception e){
            SESSION_ID_VALUE = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    /**
     * An empty or null name is ignored, so the SDK login is only ever called with a non-empty user
     * name.
     */
    public static void loginUser(String userName){
        if (TextUtils.isEmpty(userName)){
            return;
        }
        SensorsDataAPI.sharedInstance().login(userName);
    }

    /**
     * Clearing the field makes the next getSessionId produce a new id, so events after this call
     * carry a different session_id. The SDK is also asked to clear its exit-time data.
     */
    public static void resetSessionId(){
        SESSION_ID_VALUE = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * Registers two kinds of common properties: fixed ones stored once with the SDK, and a
     * callback the SDK consults to add login, VIP and session values.
     */
    private static void registerSuperProperties2() {
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_name", "com.vellelor.iReader.dj.speed");
            superProperties.put("platform_type", "1");
            superProperties.put("channel_id", Device.CHANNEL_ID);
            superProperties.put("version_number", Device.APP_UPDATE_VERSION);
            // getProjectName supplies the fixed project name sent with every event.
            superProperties.put("$project", getProjectName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //动态公共属性
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            // The SDK calls this when it builds events, so is_login, is_vip and session_id reflect
            // the state at that time rather than at registration.
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject dynamicJSON = new JSONObject();
                    dynamicJSON.put("is_login", (PluginRely.isLoginSuccess()));
                    dynamicJSON.put("is_vip", (PermissionManager.getInstance().isVip(false)));
                    // Goes through getSessionId, so an id cleared by resetSessionId is regenerated
                    // here.
                    dynamicJSON.put("session_id", getSessionId());
                    return dynamicJSON;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If any lookup throws, the exception is printed and null is returned.
                return null;
            }
        });

    }

    /**
     * Sends a launch-request record with device identifiers through MineRely.sensorsTrack under
     * "launch_req"; exceptions are logged and not rethrown.
     */
    public static void trackLaunchReq(int bookId,int chapterId,String result,String errMsg,String eventTime,int fromRTAInt) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req_num", bookId);
            jsonObject.put("req_step",chapterId);
            jsonObject.put("req_result",result);
            jsonObject.put("err_msg",errMsg);
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            // The Android ID is passed through DeviceIdEncoder.encode before it is put into the
            // event.
            jsonObject.put("android_id", DeviceIdEncoder.encode(DeviceInfor.getAndroidId()));
            jsonObject.put("type", fromRTAInt);
            jsonObject.put("bookid", eventTime);
            MineRely.sensorsTrack("launch_req", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Wraps one key and value into a profile object and hands it to setProfileWithPackageId, which
     * adds package_id. On a JSON error the error is printed and nothing is set.
     */
    public static void setProfile(String key, Object value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            setProfileWithPackageId(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the fixed package_id to the given object itself, so the caller's object is changed,
     * then sets it as user profile properties in the SDK.
     */
    public static void setProfileWithPackageId(JSONObject profiles) {
        if (null != profiles) {
            try {
                profiles.put("package_id", "com.vellelor.iReader.dj.speed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called even for null profiles; in that case only the package_id step is skipped.
        SensorsDataAPI.sharedInstance().profileSet(profiles);
    }

    /**
     * Sent under operation_while_reading: the third argument becomes operation_type and the fourth
     * becomes button_name. Page fields come from trackEvent2, and every exception is swallowed
     * without logging.
     */
    public static void trackOperationWhileReading(String bookId, String bookType, String result, String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID,bookId);
            jsonObject.put(ITEM_TYPE,bookType);
            jsonObject.put(OPERATION_TYPE,result);
            jsonObject.put(BUTTON_NAME,errMsg);
            SensorsDataHelper.trackEvent2(OPERATION_WHILE_READING, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Same event as trackOperationWhileReading, plus button_number.
     */
    public static void trackOperationWhileReadingWithNumber(String bookId, String bookType, String result, String errMsg,int number) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID,bookId);
            jsonObject.put(ITEM_TYPE,bookType);
            jsonObject.put(OPERATION_TYPE,result);
            jsonObject.put(BUTTON_NAME,errMsg);
            jsonObject.put(BUTTON_NUMBER,number);
            SensorsDataHelper.trackEvent2(OPERATION_WHILE_READING, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the duration, retry count and boolean outcome of an attempt under "register_time" via
     * MineRely.sensorsTrack; exceptions are printed.
     */
    public static void trackRegisterTime(long useTime, int num, boolean result, String bookId,
                                         String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("use_time", useTime);
            jsonObject.put("retry_num",num);
            jsonObject.put("is_success", result);
            jsonObject.put("account",bookId);
            jsonObject.put("errorMsg",errMsg);
            MineRely.sensorsTrack("register_time", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the SDK's install tracking with channel and version rather than trackEvent2, so no page
     * fields are added.
     */
    public static void trackAppInstall2() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", Device.CHANNEL_ID);
            jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds device and app profile properties and stores them through setProfileWithPackageId.
     */
    public static void trackInstallProfile() {
        try {
            JSONObject profiles = new JSONObject();
            profiles.put("channel_id", Device.CHANNEL_ID);
            profiles.put("version_id", Device.APP_UPDATE_VERSION);
            profiles.put("platform", "Android");
            profiles.put("phone_type", Build.MODEL);
            profiles.put("system_version", Build.VERSION.RELEASE);
            // Notification status is read only on API levels above 19; older devices always report
            // false.
            if (Build.VERSION.SDK_INT > 19) {
                profiles.put("is_open_notification", NotificationStatusUtil.isNotificationEnabled(IreaderApplication
                        .getInstance().getHelperContext()));
            } else {
                profiles.put("is_open_notification", false);

            }
            SensorsDataHelper.setProfileWithPackageId(profiles);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the options of the running SDK. When getConfigOptions returns null, the call does
     * nothing.
     */
    public static void enableCollectAndroidId2() {
        SAConfigOptions saConfigOptions = SensorsDataAPI.getConfigOptions();
        if (saConfigOptions != null) {
            saConfigOptions.enableCollectAndroidId(ActivityUtil.canCollectAndroidId());
        }
    }

    /**
     * Asks the SDK to send its queued events now; the launch and device methods call it right
     * after tracking.
     */
    public static void flush2() {
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Sends eventName with the clicked page and item names; trackEvent2 adds the page fields, and
     * exceptions are swallowed.
     */
    public static void trackClickPageItem(String eventName, String page, String item) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CLICK_PAGE, page);
            jsonObject.put(CLICK_ITEM_NAME, item);
            SensorsDataHelper.trackEvent2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * These four getters read PAGE_BUNDLE and return "none" when a key is missing.
     * trackPreferenceContent and trackEnterPreference treat "none" as no previous page.
     */
    public static String getFromPage() {
        return PAGE_BUNDLE.getString(FROM_PAGE, "none");
    }
    public static String getFromPageType() {
        return PAGE_BUNDLE.getString(FROM_PAGE_TYPE, "none");
    }
    public static String getPage() {
        return PAGE_BUNDLE.getString(PAGE, "none");
    }
    public static String getPageType() {
        return PAGE_BUNDLE.getString(PAGE_TYPE, "none");
    }
    /**
     * Normalises lookups for trackEvent2: a null bundle, empty key, missing key or blank value all
     * become "none", so the page properties are never empty. Example: a page of "   " is sent as
     * "none".
     */
    private static String getBundleStringOrNone (Bundle bundle,String key){
        if (null ==bundle || TextUtils.isEmpty(key)){
            return "none";
        }
        String value = bundle.getString(key,"none");
        // value cannot be null here, because getString with a default returns that default for a
        // missing or null entry.
        if (TextUtils.isEmpty(value.trim())){
            value = "none";
        }
        return value;
    }

    /**
     * Skips an empty event name; otherwise sends item_id and item_type, swallowing exceptions.
     */
    public static void trackItemIdType(String eventName, String id, String type) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, id);
            jsonObject.put(ITEM_TYPE, type);
            SensorsDataHelper.trackEvent2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sends GET_ITEM_EVENT through MineRely.sensorsTrack, with the page passed in as a plain
     * property, rather than through trackEvent2.
     */
    public static void trackGetItem(String page,String block,String position,String content,String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PAGE,page);
            jsonObject.put(BLOCK,block);
            jsonObject.put(POSITION,position);
            jsonObject.put(CONTENT,content);
            jsonObject.put(BUTTON,button);
            MineRely.sensorsTrack(GET_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends READING_EXPOSURE_BOOKSHOW with the chapter, the book id and the clicked item id.
     */
    public static void trackExposureBookshow(int chapterId, String id, String id0) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CHAPTERS_ID,chapterId);
            jsonObject.put(ITEM_ID,id);
            jsonObject.put(CLICK_ITEM_ID,id0);
            trackEvent2(SensorsDataHelper.READING_EXPOSURE_BOOKSHOW, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * current_location is added only when the user added the book; other adds carry is_user_add
     * false and no location.
     */
    public static void trackJoinBookshelf(String id,boolean isUserAdd,String bookLoc) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(IS_USER_ADD,isUserAdd);
            if(isUserAdd) {
                jsonObject.put(CURRENT_LOCATION, bookLoc);
            }
            jsonObject.put(ITEM_ID,id);
            jsonObject.put(ITEM_TYPE, BOOK);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.JOIN_BOOKSHELF, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Empty event names are skipped. The item is always typed as BOOK, and the last argument goes
     * to reward_type1.
     */
    public static void trackClickItemWithReward(String eventName,String id,String id0,String id1) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID,id);
            jsonObject.put(ITEM_TYPE, BOOK);
            jsonObject.put(CLICK_ITEM_ID,id0);
            jsonObject.put(REWARD_TYPE1,id1);
            SensorsDataHelper.trackEvent2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites key in jsonObject with the PAGE_BUNDLE value, or "none", discarding whatever the
     * caller had put there; JSON errors propagate to the caller.
     */
    public static void putPageParam(JSONObject jsonObject,String key) throws Exception {
        jsonObject.put(key, getBundleStringOrNone(PAGE_BUNDLE, key));
    }

    /**
     * Sends two events per call: push_pop_up with the action text, then, for three known texts, a
     * window event through AdTrackHelper. Empty content sends neither.
     */
    public static void trackPushPopup(String content,String popupType) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ACTION,content);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.PUSH_POP_UP, jsonObject);
        } catch (Exception e) {
        }
        // A separate try, so a failure in the first event does not stop the second.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("push_popup_type", popupType);
            switch (content){
                // The open button is reported as a CLICK_WINDOW with content "立即开启".
                case "立即开启":
                    jsonObject.put(WINDOW_NAME, "push_pop_up");
                    jsonObject.put(POSITION, "书架");
                    jsonObject.put(CONTENT, "立即开启");
                    AdTrackHelper.trackSensorsEvent(CLICK_WINDOW,jsonObject);
                    break;
                // The cancel text is reported with content "关闭" rather than the original text.
                case "取消":
                    jsonObject.put(WINDOW_NAME, "push_pop_up");
                    jsonObject.put(POSITION, "书架");
                    jsonObject.put(CONTENT, "关闭");
                    AdTrackHelper.trackSensorsEvent(CLICK_WINDOW,jsonObject);
                    break;
                // The exposure case sends POP_WINDOW without a content property; any other text
                // sends no second event.
                case "曝光":
                    jsonObject.put(WINDOW_NAME, "push_pop_up");
                    jsonObject.put(POSITION, "书架");
                    AdTrackHelper.trackSensorsEvent(POP_WINDOW,jsonObject);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * -1 tells trackItemClickWithSource to leave book_source out.
     */
    public static void trackItemClick(String itemId, String location, String itemType) {
        trackItemClickWithSource(itemId, location, itemType, -1);
    }
    /**
     * Edits PAGE_BUNDLE in place without touching its from_ fields, unlike updatePage, which moves
     * the old page into from_.
     */
    public static void setPageParams(String firstPage, String secondPage) {
        if (PAGE_BUNDLE!=null){
    		PAGE_BUNDLE.putString(PAGE_TYPE, firstPage);
    		PAGE_BUNDLE.putString(PAGE, secondPage);
    	}
    }


    /**
     * Sends ITEM_CLICK with location and item; book_source is added only when it is not -1.
     */
    public static void trackItemClickWithSource(String itemId, String location, String itemType, int bookSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CLICK_LOCATION, location);
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE, itemType);
            if (bookSource != -1) {
                jsonObject.put(BOOK_SOURCE, bookSource);
            }
            trackEvent2(SensorsDataHelper.ITEM_CLICK, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false and leaves PAGE_BUNDLE unchanged when isSamePage matches; otherwise the new
     * bundle becomes the current page and true is returned.
     */
    public static boolean updatePageState(Bundle bundle) {
        if (isSamePage(bundle)) {
            return false;
        }
        // Copies the outgoing page into the new bundle's from_ fields before replacing it.
        // Example: from page_type "shelf" and page "书架", updatePage("reader", "阅读页") leaves
        // from_page_type "shelf" and from_page "书架".
        bundle.putString(FROM_PAGE_TYPE, PAGE_BUNDLE.getString(PAGE_TYPE,"none"));
        bundle.putString(FROM_PAGE, PAGE_BUNDLE.getString(PAGE,"none"));
        // Stores the caller's bundle itself, so any later change the caller makes to it shows up
        // in the page fields trackEvent2 sends.
        PAGE_BUNDLE = bundle;
        return true;
    }

    /**
     * Sends CLICK_ITEM_EVENT with position fixed to "阅读页", the book and chapter, and relateId as
     * the button value.
     */
    public static void trackClickReadingItem(String bookId, int chapterId,String relateId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,"阅读页");
            jsonObject.put(ITEM_ID,bookId);
            jsonObject.put(CHAPTERS_ID,chapterId);
            jsonObject.put(BUTTON,relateId);
            trackEvent2(CLICK_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bundle holding only page_type (first argument) and page (second argument), hands it
     * to updatePageState and returns that method's result.
     */
    public static boolean updatePage(String page, String page0) {
        Bundle bundle =  new Bundle();
        bundle.putString(SensorsDataHelper.PAGE_TYPE, page);
        bundle.putString(SensorsDataHelper.PAGE, page0);
        return updatePageState(bundle);
    }

    /**
     * Sends CLICK_ITEM_EVENT for the ad float with block "Item", its position id and its content
     * id; exceptions are swallowed.
     */
    public static void trackClickAdFloat(String position, String positionId,String contentId,String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,position);
            jsonObject.put(BLOCK,"Item");
            jsonObject.put(CONTENT,"广告浮层");
            jsonObject.put(POSITION_ID,positionId);
            jsonObject.put(CONTENT_ID,contentId);
            jsonObject.put(BUTTON,button);
            trackEvent2(CLICK_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * book_id and book_name are added only when non-empty; the event is sent as
     * "click_reading_content".
     */
    public static void trackReadingCoinClick(String content,String bookId,String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,"阅读器右上角金币触点");
            jsonObject.put(CONTENT,content);
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put(BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(name)) {
                jsonObject.put("book_name", name);
            }
            trackEvent2("click_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }
    /**
     * Reports a startup step through MineRely.sensorsTrack and flushes at once. While no user name
     * exists, it also keeps a copy for flushPendingEvents.
     */
    public static void trackLaunch(String eventName,int num,String result,String errMsg,String bookId,Map<String,String> moreMap) {
        try {
            long startTime = IreaderApplication.getAttachStartMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("err_msg",errMsg);
            jsonObject.put("launch_time",startTime);
            // launch_time_new uses AppFlags.launchTimeNew when positive and otherwise falls back
            // to the attach start time.
            if (AppFlags.launchTimeNew > 0) {
                jsonObject.put("launch_time_new",AppFlags.launchTimeNew);
            }else{
                jsonObject.put("launch_time_new",startTime);
            }
            // Success durations come from computeConnsumUseTime's step table; failures give the
            // time since attach start.
            jsonObject.put("connsum_usetime",computeConnsumUseTime(eventName,result));
            jsonObject.put(BOOK_ID, bookId);
            jsonObject.put("result",result);
            jsonObject.put("fromRTA",AppFlags.fromRta);
            jsonObject.put("event_time",System.currentTimeMillis());
            // moreMap entries are put after the fixed fields, so a map key such as "result"
            // overrides the value set above; empty keys are skipped.
            if(null != moreMap && moreMap.size() > 0){
                for (String key : moreMap.keySet()) {
                    if(!TextUtils.isEmpty(key)) {
                        jsonObject.put(key,moreMap.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(AppFlags.txtAb)) {
                jsonObject.put("txtAB",AppFlags.txtAb);
            }
            //登录成功之前做pending处理
            if(TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // The pending copy carries eventName as an extra key alongside every property, so
                // flushPendingEvents can recover the name.
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("eventName", eventName);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Copies each key into the pending object; the values are shared, not cloned.
                    jsonObject2.put(key, jsonObject.get(key));
                }
                PENDING_EVENT_LIST.add(jsonObject2);
            }
            // Sent now whether or not a copy was queued, so a queued event is sent again when
            // flushPendingEvents runs.
            MineRely.sensorsTrack(eventName, jsonObject);
            // Flushed immediately, so the startup record leaves the SDK's queue right away.
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends CLICK_WINDOW_EVENT with block "Item"; info becomes the content property.
     */
    public static void trackClickWindow(String position, String info,String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, position);
            jsonObject.put(BLOCK,"Item");
            jsonObject.put(CONTENT,info);
            jsonObject.put(BUTTON, button);
            trackEvent2(CLICK_WINDOW_EVENT, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as trackLaunch but without err_msg, result or book_id; connsum_usetime is always
     * the time since attach start.
     */
    public static void trackLaunchNoError(String eventName,Map<String,String> moreMap) {
        try {
            long startTime = IreaderApplication.getAttachStartMillis();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("launch_time",startTime);
            if (AppFlags.launchTimeNew > 0) {
                jsonObject.put("launch_time_new",AppFlags.launchTimeNew);
            }else{
                jsonObject.put("launch_time_new",startTime);
            }
            // Example: an attach start of 1000 and a current time of 2500 give 1500.
            jsonObject.put("connsum_usetime",System.currentTimeMillis()-startTime);
            jsonObject.put("fromRTA",AppFlags.fromRta);
            jsonObject.put("event_time",System.currentTimeMillis());
            if(null != moreMap && moreMap.size() > 0){
                for (String key : moreMap.keySet()) {
                    if(!TextUtils.isEmpty(key)) {
                        jsonObject.put(key,moreMap.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(AppFlags.txtAb)) {
                jsonObject.put("txtAB",AppFlags.txtAb);
            }
            //************登录成功之前做pending处理*****************
            if(TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // As in trackLaunch, the copy keeps eventName for flushPendingEvents, and the
                // event is also sent immediately below.
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("eventName", eventName);
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    jsonObject2.put(key, jsonObject.get(key));
                }
                PENDING_EVENT_LIST.add(jsonObject2);
            }
            MineRely.sensorsTrack(eventName, jsonObject);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Click on the reading-page unlock ad slot; content_number is sent here where trackGetUnlockAd
     * sends position_id.
     */
    public static void trackReadingUnlockAd(String button, String bookId, int chapterId,int positionNumber,String contentNumber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BLOCK,"阅读页");
            jsonObject.put(POSITION,"阅读页内容解锁广告位");
            jsonObject.put(CONTENT,"内容解锁按钮");
            jsonObject.put(POSITION_NUMBER,positionNumber);
            jsonObject.put(BUTTON_2,button);
            jsonObject.put(ITEM_ID,bookId);
            jsonObject.put(CHAPTERS_ID,chapterId);
            jsonObject.put(CONTENT_NUMBER,contentNumber);
            trackEvent2(CLICK_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window name is sent as item_id and the button as button_name under CLOSE_WINDOW.
     */
    public static void trackCloseWindow(String closeWindow,String closeButton) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID,closeWindow);
            jsonObject.put(BUTTON_NAME,closeButton);
            trackEvent2(CLOSE_WINDOW, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * The three status strings are included only when non-empty. The identifiers and both times
     * are always included, and the event is flushed at once.
     */
    public static void trackOaidStatus(String oaidStatus,String oaidStatusNew,String msg,long launchTime,long eventTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(oaidStatus)) {
                jsonObject.put("oaid_get_status", oaidStatus);
            }
            if (!TextUtils.isEmpty(oaidStatusNew)) {
                jsonObject.put("oaid_nget_status",oaidStatusNew);
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("oaid_err_msg",msg);
            }

            jsonObject.put("launch_time",launchTime);
            jsonObject.put("oaid_get_time",eventTime);

            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2",PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", DeviceIdEncoder.encode(DeviceInfor.getAndroidId()));

            MineRely.sensorsTrack("task_toufang_get_userid",jsonObject);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Resends each queued launch event under its stored name, flushes, then empties the list. With
     * an empty list nothing is sent and no flush happens.
     */
    public static void flushPendingEvents() {
        if (PENDING_EVENT_LIST.size() > 0) {
            for (JSONObject jsonObject : PENDING_EVENT_LIST) {
                try {
                    String eventName = jsonObject.getString("eventName");
                    // Removing eventName restores the original property set before sending. A
                    // stored object without that key throws JSONException at getString; the error
                    // is printed and that entry skipped.
                    jsonObject.remove("eventName");
                    MineRely.sensorsTrack(eventName, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            flush2();
            // Cleared only after the flush, and every entry is dropped, including any whose send
            // failed above.
            PENDING_EVENT_LIST.clear();
        }
    }

    /**
     * device_info_type and get_status are put without an emptiness check, unlike in
     * trackOaidStatus; a null value leaves the key out, because JSONObject.put with null removes
     * it.
     */
    public static void trackDeviceInfo(String oaidStatus,String oaidStatusNew,String msg,long launchTime,long eventTime,String innerThrowable) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_info_type", oaidStatus);
            jsonObject.put("get_status",oaidStatusNew);
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("oaid_err_msg",msg);
            }
            jsonObject.put("launch_time",launchTime);
            jsonObject.put("device_info_get_time",eventTime);
            // Any non-empty innerThrowable text marks oaid_is_final_err true; the text itself is
            // not sent.
            if (!TextUtils.isEmpty(innerThrowable)) {
                jsonObject.put("oaid_is_final_err",true);
            }else{
                jsonObject.put("oaid_is_final_err",false);
            }
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2",PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", DeviceIdEncoder.encode(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei",jsonObject);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 未登录时上报的启动事件，登录后由 flushPendingEvents 补报
    public static final Vector<JSONObject> PENDING_EVENT_LIST = new Vector<>();

    /**
     * Copies the listed fields from one object to another, skipping names absent from the source;
     * with no fields, nothing is done.
     */
    public static void copyFields(JSONObject to, JSONObject from, String... fields) throws JSONException {
        if (fields.length == 0) {
            return;
        }
        for (String field : fields) {
            // opt returns null only for a missing key; an explicit JSONObject.NULL value is
            // non-null and is copied.
            Object value = from.opt(field);
            if (value != null) {
                to.put(field, value);
            }
        }
    }

    // 统一补充 page 和 from_page 后上报

    /** Reports an event with its properties as given (the page fields are not filled in). */
    public static void trackEvent(String eventName, JSONObject properties) {
        MineRely.sensorsTrackNoReplace(eventName, properties);
    }

    /**
     * Fills the page properties from PAGE_BUNDLE, strips the internal marker keys and tracks
     * directly on the SDK. Any exception, including one from a null properties object, is printed
     * and the event dropped.
     */
    public static void trackEvent2(String eventName, JSONObject properties) {
        try {
            // page_type and page are left as given in three cases: the caller's page is one of
            // three listed pages, the event is click_freq_content or get_freq_content, or
            // isNotReplacePage___ is true. In every other case they are overwritten from
            // PAGE_BUNDLE.
            if (!"视频频道页".equals(properties.optString("page"))
                    && !"广告点击行为会员插页".equals(properties.optString("page"))
                    && !"体验会员到期提醒会员插页".equals(properties.optString("page"))
                    && !"click_freq_content".equals(eventName)
                    && !"get_freq_content".equals(eventName)
                    && !properties.optBoolean("isNotReplacePage___")
            ) {
                putPageParam(properties, PAGE_TYPE);
                putPageParam(properties, PAGE);
            }
            // The from_ fields are overwritten unless __custom_from_page is true, which lets
            // trackPreferenceContent and trackEnterPreference keep their startup values.
            if (!properties.optBoolean("__custom_from_page", false)) {
                putPageParam(properties, FROM_PAGE_TYPE);
                putPageParam(properties, FROM_PAGE);
            }
            // The markers are removed after use, so they never reach the SDK as properties; this
            // changes the caller's object.
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page argument is put under page_type, which trackEvent2 then replaces from PAGE_BUNDLE
     * unless an exemption applies; the number goes to page_key.
     */
    public static void trackNotificationVoice(int number, String bookName, String page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BLOCK,bookName);
            jsonObject.put("page_key",number);
            jsonObject.put(PAGE_TYPE,page);
            trackEvent2("click_notification_voice", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The first argument is sent as result and the second as msg, under task_ttsday.
     */
    public static void trackTtsDay(String title, String result) {
        trackResultMessage("task_ttsday", title,result);
    }

    /**
     * trackTimerStart2, trackTimerPause2, trackTimerResume2 and trackTimerEnd2 forward to the
     * SDK's event timers keyed by event name. The end call passes its properties without page
     * filling.
     */
    public static void trackTimerEnd2(String eventName, JSONObject jsonObject) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, jsonObject);
    }


    /**
     * Same as trackTtsDay, but under task_ttsfirst.
     */
    public static void trackTtsFirst(String title, String result) {
        trackResultMessage("task_ttsfirst", title,result);
    }

    public static void trackTimerPause2(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }

    /**
     * For the preference-click event while no previous page is recorded ("none" for both from_
     * fields), the startup page is forced into the from_ fields and protected from trackEvent2.
     */
    public static void trackPreferenceContent(String eventName, String bookName, String page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,bookName);
            jsonObject.put(CONTENT,page);
            // 处理启动过程中的特殊情况
            if (TextUtils.equals(CLICK_PREFERENCESELECT_CONTENT, eventName)
                    && TextUtils.equals("none", getFromPageType())
                    && TextUtils.equals("none", getFromPage())) {
                // 上一页手动指定为启动页
                jsonObject.put(FROM_PAGE, "启动页");
                jsonObject.put(FROM_PAGE_TYPE, "firing");
                // 标记一下需要跳过公共属性的 from_page 部分，避免被公共属性覆盖
                jsonObject.put("__custom_from_page", true);
            }
            trackEvent2(eventName, jsonObject);
        } catch (JSONException e) {
            // Only JSON errors while building the object reach here, and they are rethrown
            // unchecked; errors inside trackEvent2 are caught there.
            throw new RuntimeException(e);
        }
    }


    public static void trackTimerResume2(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }

    /**
     * Same startup rule as trackPreferenceContent. For other event names, the event carries only
     * the page properties that trackEvent2 adds.
     */
    public static void trackEnterPreference(String eventName) {
        try {
            JSONObject jsonObject = new JSONObject();
            // 处理启动过程中的特殊情况
            if (TextUtils.equals(ENTER_PREFERENCESELECT_PAGE, eventName)
                    && TextUtils.equals("none", getFromPageType())
                    && TextUtils.equals("none", getFromPage())) {
                // 上一页手动指定为启动页
                jsonObject.put(FROM_PAGE, "启动页");
                jsonObject.put(FROM_PAGE_TYPE, "firing");
                // 标记一下需要跳过公共属性的 from_page 部分，避免被公共属性覆盖
                jsonObject.put("__custom_from_page", true);
            }
            trackEvent2(eventName, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the SDK's result unchanged.
     */
    public static String trackTimerStart2(String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    /**
     * block goes to position and position goes to button. page is overwritten by trackEvent2
     * unless it is an exempt page.
     */
    public static void trackPopupWindow(String eventName,String page,String block,String position,String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PAGE,page);
            jsonObject.put(POSITION,block);
            jsonObject.put(BUTTON,position);
            jsonObject.put(CONTENT,content);
            trackEvent2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Both view-screen methods hand the screen object straight to the SDK's view-screen tracking.
     */
    public static void trackViewScreenActivity(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /**
     * Shared by the TTS methods: title becomes result and result becomes msg.
     */
    private static void trackResultMessage(String event,String title,String result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RESULT,title);
            jsonObject.put("msg",result);
            trackEvent2(event, jsonObject);
        }catch (Exception e){}
    }
    public static void trackViewScreen2(Object o) {
        SensorsDataAPI.sharedInstance().trackViewScreen(o);
    }

    /**
     * Sent only when Device.CHANNEL_ID is contained in the literal "124002,131131"; it goes out as
     * GET_ITEM_EVENT with a fixed content value.
     */
    public static void trackThirtyTask(String title, String result,String msg) {
        if ("124002,131131".contains(Device.CHANNEL_ID)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CONTENT,"30日任务关书弹窗");
                jsonObject.put(RESULT,title);
                jsonObject.put("msg",result);
                jsonObject.put(ERR_MSG,msg);
                trackEvent2(GET_ITEM_EVENT, jsonObject);
                // The built JSON is also logged in debuggable builds.
                if (PluginRely.isDebuggable()){
                    LOG.D("thirty_task_event",jsonObject.toString());
                }
            }catch (Exception e){}
        }
    }
    /**
     * Unlike trackItemClickWithSource, book_source is always sent, even when it is -1.
     */
    public static void trackItemShow(String itemId, String thinkLoc, String itemType, int source) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SHOW_LOCATION, thinkLoc);
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE, itemType);
            jsonObject.put(BOOK_SOURCE, source);
            trackEvent2(ITEM_SHOW, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposure counterpart of trackClickAdFloat, without a button.
     */
    public static void trackGetAdFloat(String position, String posId,String id0) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,position);
            jsonObject.put(BLOCK,"Item");
            jsonObject.put(CONTENT,"广告浮层");
            jsonObject.put(POSITION_ID,posId);
            jsonObject.put(CONTENT_ID,id0);
            trackEvent2(GET_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sends POPUP_WINDOW_EVENT with block "Page".
     */
    public static void trackPopupPage(String position, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,position);
            jsonObject.put(BLOCK,"Page");
            jsonObject.put(CONTENT, content);
            trackEvent2(POPUP_WINDOW_EVENT, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Exposure counterpart of trackReadingUnlockAd, sending position_id instead of content_number
     * under GET_ITEM_EVENT.
     */
    public static void trackGetUnlockAd(String button,String bookId, int chapterId,int positionNumber,String positionId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BLOCK,"阅读页");
            jsonObject.put(POSITION,"阅读页内容解锁广告位");
            jsonObject.put(CONTENT,"内容解锁按钮");
            jsonObject.put(POSITION_NUMBER,positionNumber);
            jsonObject.put(BUTTON_2,button);
            jsonObject.put(ITEM_ID,bookId);
            jsonObject.put(CHAPTERS_ID,chapterId);
            jsonObject.put(POSITION_ID,positionId);
            SensorsDataHelper.trackEvent2(GET_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An operation on a book's catalog (e.g. the sort order). */
    public static void trackCatalogOperation(String bookId, String itemType, String position, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, bookId);
            // The literal equals ITEM_TYPE, so the same item_type property is written.
            jsonObject.put("item_type", itemType);
            jsonObject.put(POSITION, position);
            jsonObject.put(BUTTON_2, button);
            SensorsDataHelper.trackEvent2(CLICK_ITEM_EVENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A button of the reading page's unlock choices was tapped (activityFlag 1: activity position). */
    public static void trackUnlockClick(String button, String bookId, int chapterId, int activityFlag, String positionId) {
        // Same payload as trackUnlockExpose; only the event name differs.
        trackUnlock(CLICK_ITEM_EVENT, button, bookId, chapterId, activityFlag, positionId);
    }

    /** The reading page's unlock choices came into sight. */
    public static void trackUnlockExpose(String button, String bookId, int chapterId, int activityFlag, String positionId) {
        trackUnlock(GET_ITEM_EVENT, button, bookId, chapterId, activityFlag, positionId);
    }

    /**
     * Differs from trackReadingUnlockAd and trackGetUnlockAd in the position text ("阅读页内容解锁",
     * without the ad-slot suffix); activityFlag is sent as position_number.
     */
    private static void trackUnlock(String event, String button, String bookId, int chapterId, int activityFlag, String positionId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BLOCK, "阅读页");
            jsonObject.put(POSITION, "阅读页内容解锁");
            jsonObject.put(CONTENT, "内容解锁按钮");
            jsonObject.put(POSITION_NUMBER, activityFlag);
            jsonObject.put(BUTTON_2, button);
            jsonObject.put(ITEM_ID, bookId);
            jsonObject.put(CHAPTERS_ID, chapterId);
            jsonObject.put(POSITION_ID, positionId);
            SensorsDataHelper.trackEvent2(event, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposure twin of trackReadingCoinClick, sent as "get_reading_content" with the same optional
     * book_id and book_name.
     */
    public static void trackReadingCoinGet(String content,String bookId,String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION,"阅读器右上角金币触点");
            jsonObject.put(CONTENT,content);
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put(BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(name)) {
                jsonObject.put("book_name", name);
            }
            trackEvent2("get_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Used as the $project super property in registerSuperProperties2.
     */
    public static String getProjectName() {
        return "DeJian_Speed";
    }

    public static void trackNoop(int reqNum, int reqStep, String result, String errMsg, String bookId, int type){


    }
}
