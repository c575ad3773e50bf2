/*
 * Wraps the analytics SDK so the rest of the app can send events and user-profile data through
 * static calls. init runs once: it builds the SDK config from sensorsLogUrl, starts collection
 * switched off unless PermissionUtil allows it, starts the SDK, logs in the current account,
 * registers fixed and per-event properties, and turns on fragment page tracking. The track helpers
 * fill a JSONObject with fixed keys from their arguments and pass it to track, which forwards to
 * the SDK's shared instance. Profile, timer and view-screen helpers are thin pass-throughs to that
 * same shared instance, which init configures and starts.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import ad.control.PrivilegeManager;
import notification.NotificationUtil;
import permission.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsHelper {

    /**
     * Server address handed to SAConfigOptions in init; it is built from a base URL plus the same
     * path held in logPath. Being non-final it can be reassigned, but init reads it only once, so
     * only a value set before the first init reaches the SDK.
     */
    public static String sensorsLogUrl = URL.URL_BASE_ZY_SENSORS_LOG + "/log-agent/sensorlog";

    /**
     * Guard for init. It is set to true before the SDK is started, so if startup throws, the flag
     * stays true and later init calls return without trying again.
     */
    public static boolean initialized = false;

    public static final String logPath = "/log-agent/sensorlog";
    public static final String sensorsDataTag = "SensorsDataHelp";

    /**
     * The helpers below write their JSON keys as string literals rather than reading these
     * constants. Changing a key constant's value therefore does not change what those helpers
     * send; only the event-name constants they pass to track are read. The values in Chinese are
     * labels sent as property values, such as page or location names, not keys.
     */
    public static final String page = "page";
    public static final String block = "block";
    public static final String position = "position";
    public static final String content = "content";
    public static final String contentNumber = "content_number";
    public static final String button = "button";
    public static final String buttonName = "button_name";
    public static final String book = "book";
    public static final String itemId = "item_id";
    public static final String itemType = "item_type";
    public static final String operationType = "operation_type";
    public static final String clickLocation = "click_location";
    public static final String isUserAdd = "is_user_add";
    public static final String readProgress = "read_progress";
    public static final String isFirstRead = "is_first_read";
    public static final String readTime = "read_time";
    public static final String action = "action";
    public static final String position1 = "position1";
    public static final String position2 = "position2";
    public static final String readSentences = "read_sentences";
    public static final String readRecord = "阅读记录";
    public static final String shareMethod = "share_method";
    public static final String shareLocation = "share_location";
    public static final String isHorizontalScreen = "is_horizontal_screen";
    public static final String isNightMode = "is_night_mode";
    public static final String isFullscreenTurning = "is_fullscreen_turning";
    public static final String autoSubscribe = "auto_subscribe";
    public static final String quitReading = "quit_reading";
    public static final String isRealRead = "is_real_read";
    public static final String currentLocation = "current_location";
    public static final String closingTime = "closing_time";
    public static final String pushId = "push_id";
    public static final String pushType = "push_type";
    public static final String pushContent = "push_content";
    public static final String openAppDirect = "打开app直接进入";
    public static final String screenType = "screen_type";
    public static final String awakenBook ="awaken_book";
    public static final String clientPush ="客户端推送";
    public static final String activeStart = "主动启动";
    public static final String sentenceId = "sentence_id";//"sentence_id"：短句ID，
    public static final String isHideThink ="is_hide_think";
    public static final String isLastChapter ="is_last_chapter";
    public static final String readChapters ="read_chapters";//"read_chapters"阅读章数，
    public static final String clickThinkAction ="click_think_action";
    public static final String clickChapterCommentAction ="click_chaptercomment_action";
    public static final String clickBookCommentAction ="click_bookcomment_action";
    public static final String commentType ="comment_type";
    public static final String myPageMessage = "我的页面消息";
    public static final String pageDisplayFormWindow = "page_display_form";
    public static final String pageDisplayForm = "page_display_form";
    public static final String pageDisplayProgress = "page_display_progress";
    public static final String result = "result";
    public static final String errMsg = "err_msg";
    public static final String chapterNumber = "chapter_number";//章节序号
    public static final String chapterRedPacket = "章尾红包";
    public static final String rewardAmount1 = "reward_amount1";
    public static final String rewardType1 = "reward_type1";
    public static final String rewardButton = "reward_button";
    public static final String forwardBillboard = "forward_billboard";
    public static final String authorRedPacket = "作者红包";
    public static final String bookDetailPage = "书籍详情页";
    public static final String detailRedPacketCash = "详情页现金红包";
    public static final String chapterCashRedPacket = "章尾现金红包";
    public static final String joinBookshelfTask = "加入书架任务";
    public static final String readDurationTask = "累计阅读时长任务";
    public static final String newReaderWelfareExit = "新人阅读福利-退出";
    public static final String prepaidLostUserCoinExit = "预流失用户金币-退出";
    public static final String chaptersId = "chapters_id";//章节id
    public static final String isFirstTime = "$is_first_time";
    public static final String positionId = "position_id";//资源位id
     public static final String commentResource = "comment_resouce";
     public static final String clickShareResult = "click_share_result";
    public static final String bookshelf = "书架";
    public static final String bookshelfMenu = "书架菜单";
    public static final String bookshelfGroup = "书架分组";
    public static final String bookshelfTopBanner = "书架顶部banner";
    public static final String cloudBookshelf = "云书架";
    public static final String readingPage = "阅读页";
    public static final String readingPageExitDialog = "阅读页退出弹窗";
    public static final String readingPageMobaoShow = "reading_page_mobao_show";
    public static final String readingPageMobaoClick = "reading_page_mobao_click";

    /**
     * Constants from here include the event names given as the first argument to track, for
     * example joinBookshelf, itemShow, itemClick and push_pop_up.
     */
    public static final String startReadNovel = "start_read_novel";
    public static final String pageAddUp = "page_add_up";
    public static final String joinBookshelf = "join_bookshelf";
    public static final String bookshelfClick = "bookshelf_click";
    public static final String readNovel = "read_novel";
    /**
     * getItem ("get_Item") and getItemLowerEvent ("get_item") differ only in letter case, so the
     * SDK treats them as two separate events. The same holds for clickItem and
     * clickItemLowerEvent.
     */
    public static final String getItem = "get_Item";
    public static final String clickItem = "click_Item";
    public static final String clickItemName = "click_item_name";
    public static final String clickPage = "click_Page";
    public static final String popupWindow = "popup_Window";
    public static final String clickWindow = "click_Window";
    public static final String popupToast = "popup_Toast";
    public static final String appStart = "app_start";
    public static final String itemShow = "item_show";
    public static final String itemClick = "item_click";
    public static final String operationWhileReading = "operation_while_reading";
    public static final String progressDisplayRange = "progress_display_range";
    public static final String clickShare = "click_share";
    public static final String getItemLowerEvent = "get_item";
    public static final String clickItemLowerEvent = "click_item";
    public static final String clickPageName = "click_page";
    public static final String clickItemId = "click_item_id";
    public static final String switchStatus = "switch_status";
    public static final String reminderEntrance = "reminder_entrance";
    public static final String addedToBookstore = "added_to_bookstore";
    public static final String readRecordBookshelf = "阅读记录_书架";
    public static final String readRecordMine = "阅读记录_我的";
    public static final String readingPageMenu = "阅读页菜单";
    public static final String readingPageMenuEntry = "阅读页菜单";
    public static final String readingPageCatalog = "阅读页目录";
    public static final String bookshelfLabel = "书架";
    public static final String bookshelfEntry = "书架";
    public static final String cloudBookshelfLabel = "云书架";
    public static final String bookstoreDisplayType = "bookstore_display_type";
    public static final String bookId = "book_id";
    public static final String readSource = "read_source";
    public static final String bookstoreTotalQuantity = "bookstore_total_quantity";
    public static final String bookstoreCompleteQuantity = "bookstore_complete_quantity";
    public static final String bookstoreUncompleteQuantity = "bookstore_uncomplete_quantity";
    public static final String bookstoreReadingOverQuantity = "bookstore_reading_over_quantity";
    public static final String fromTab = "from_tab";
    public static final String fromPage = "from_page";
    public static final String turningPage = "turning_page";
    public static final String pushEvent = "push";
    public static final String pushTypeKey = "push_type";
    public static final String restReminder = "rest_reminder";
    public static final String startSource = "start_source";
    public static final String pushStart = "push启动";
    public static final String awakenBookName ="书架_推荐";
    public static final String bookstoreRecOnceInstall = "bookstore_rec_once_install";
    public static final String page_number = "page_number";
    public static final String readingColorSelected = "reading_color_selected";
    public static final String fontSizeSelected = "preference_selected";
    public static final String successOrNot = "success_or_not";
    public static final String bookshelfNewCategoryDialog = "书架新建分类弹窗";
    public static final String push_notification_delivery = "push_notification_delivery";
    public static final String push_pop_up = "push_pop_up";
    public static final String pushClick = "push_click";
    public static final String showLocation = "show_location";
    public static final String pushChannel = "push_channel";
    public static final String pushTitle = "push_title";
    public static final String thought = "想法";
    public static final String readingExposureShow = "reading_exposure_show";
    public static final String readingExposureClick = "reading_exposure_click";
    public static final String publishThoughtSuccessBubble = "发布想法成功气泡";
    public static final String viewThink = "view_think";
    public static final String bookReview = "书评";
    public static final String chapterReview = "章评";

    /**
     * Sends the five-field get_Item event. Any exception thrown while the object is built or sent
     * is printed and then dropped, so a failure never reaches the caller.
     */
    public static void trackGetItem(String page, String block, String position, String content, String button) {
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("page", page);
            jsonObj.put("block", block);
            jsonObj.put("position", position);
            jsonObj.put("content", content);
            jsonObj.put("button", button);

            // This event goes through MineRely rather than track, unlike the other helpers in
            // this class.
            MineRely.sensorsTrack(getItem, jsonObj);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The order of steps matters. The config is built first, and startWithConfigOptions creates
     * the shared instance. Only after that can login, registerSuperProperties and
     * trackFragmentAppViewScreen reach it through sharedInstance. A second call returns at once,
     * so a user who logs in afterwards has to be bound through login directly.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before startup, not after it.
        initialized = true;
        SAConfigOptions configOptions = new SAConfigOptions(sensorsLogUrl); //Log服务器
        // The builder calls are chained: the H5 bridge, SDK logging and visualized auto-track are
        // all turned off.
        configOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false) //H5打通开关--关闭
                .enableLog(false);//日志功能关闭
        configOptions.enableVisualizedAutoTrack(false);


        // Collection starts switched off until the user has allowed it. enableDataCollect turns
        // it back on later without a restart.
        if (!PermissionUtil.isDataCollectAllowed()) {
            configOptions.disableDataCollect();
        }

        SensorsDataAPI.startWithConfigOptions(context, configOptions);
        // If the account has no user name, login returns without calling the SDK, so events are
        // sent with no login id until login is called later with a real name.
        String userName = Account.getInstance().getUserName();
        login(userName);
        // This is registered after startup, so the fixed and dynamic properties are attached to
        // events tracked from this point on.
        registerSuperProperties();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * A null or empty id is ignored, since TextUtils.isEmpty covers both. Any other string is
     * passed to the SDK as the login id.
     */
    public static void login(String id) {
        if (TextUtils.isEmpty(id)){
            return;
        }
        SensorsDataAPI.sharedInstance().login(id);
    }

    /**
     * Sets one profile property directly. Unlike the track helpers there is no try/catch here, so
     * any exception from the SDK reaches the caller.
     */
    public static void profileSet(String property, Object value) {

        SensorsDataAPI.sharedInstance().profileSet(property, value);
    }


    /**
     * Sends every key in properties as one profile update. profileAppInfo uses this to push its
     * whole device snapshot in a single call.
     */
    public static void profileSetAll(JSONObject properties) {

        SensorsDataAPI.sharedInstance().profileSet(properties);
    }

    /**
     * Builds the operation_while_reading event from four arguments. Android's JSONObject.put drops
     * a key whose value is null, so a null argument leaves that field out instead of sending null.
     * Exceptions are swallowed without any log.
     */
    public static void trackOperationWhileReading(String itemId,String itemType,String operationType,String buttonName) {

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type", itemType);
            jsonObj.put("operation_type", operationType);
            jsonObj.put("button_name",buttonName);

            track(operationWhileReading, jsonObj);

        } catch (Exception e) {

        }

    }

    /**
     * Sends the install event with the channel id and app update version, the same two values
     * later placed in the profile and in the fixed properties.
     */
    public static void trackAppInstall() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.getChannelId());
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a device snapshot to the user profile: channel, version, platform, model, OS release
     * and whether notifications are enabled. Only JSONException is caught, so a runtime exception
     * from NotificationUtil or IreaderApplication will propagate to the caller.
     */
    public static void profileAppInfo() {
        try {

            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.getChannelId());
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            properties.put("platform", "Android");
            properties.put("phone_type", Build.MODEL);
            properties.put("system_version", Build.VERSION.RELEASE);
            // Notification status is queried only above KitKat (API 19). On API 19 or lower the
            // flag is sent as false without any check; on API 21, for example, NotificationUtil is
            // asked.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                properties.put("is_open_notification", NotificationUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            } else {
                properties.put("is_open_notification", false);
            }

            profileSetAll(properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Same as trackClickPage. */
    public static void trackEvent(String eventName, String clickPage, String clickItemName) {
        trackClickPage(eventName, clickPage, clickItemName);
    }

    /**
     * The event name comes from the caller and is not checked for emptiness, unlike in
     * trackItemEvent. Only click_page and click_item_name are sent.
     */
    public static void trackClickPage(String eventName,String clickPage,String clickItemName) {

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("click_page", clickPage);
            jsonObj.put("click_item_name", clickItemName);

            track(eventName, jsonObj);

        } catch (Exception e) {

        }

    }


    /**
     * A null or empty event name returns before anything is built, so no event is tracked.
     */
    public static void trackItemEvent(String eventName, String itemId,String itemType) {

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type", itemType);

            track(eventName, jsonObj);

        } catch (Exception e) {

        }

    }

    /**
     * item_type is always "book" here. The caller supplies only the item id and the clicked item
     * id, and an empty event name sends nothing.
     */
    public static void trackClickItem(String eventName, String itemId,String clickItemId) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type", "book");
            jsonObj.put("click_item_id", clickItemId);

            track(eventName, jsonObj);

        } catch (Exception e) {

        }
    }

    /** A book was put on the shelf (bookLoc: where, e.g. "云书架"). */
    public static void addShelfEvent(String bookId, boolean isUserAdd, String bookLoc) {
        // This delegates to trackJoinBookshelf in another helper class, not to trackJoinBookshelf
        // further down in this class, so edits to the local method do not affect this path.
        com.torbedor.iReader.adThird.SensorsDataHelper.trackJoinBookshelf(bookId, isUserAdd, bookLoc);
    }

    /**
     * An empty or null action is skipped. Otherwise a single-field push_pop_up event is sent, and
     * any failure is swallowed without a log.
     */
    public static void trackPushPopUp(String action) {

        if (TextUtils.isEmpty(action)) {
            return;
        }

        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", action);

            track(push_pop_up, jsonObj);

        } catch (Exception e) {
        }
    }

    /**
     * Registers two kinds of properties. Fixed ones hold app name, platform type, channel, version
     * and project. Dynamic ones hold login and VIP state. If building the fixed set throws
     * JSONException, it is printed and skipped, but the dynamic registration still runs because it
     * sits outside that try.
     */
    public static void registerSuperProperties() {
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("app_name", "com.vellelor.iReader.dj.speed");
            superProperties.put("platform_type", "1");
            superProperties.put("channel_id", Device.getChannelId());
            superProperties.put("version_number", Device.APP_UPDATE_VERSION);
            superProperties.put("$project", "DeJian_Speed");
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK calls this callback when it builds events, so is_login and is_vip reflect the
        // state at event time rather than at init.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject superProperties = new JSONObject();
                    superProperties.put("is_login", PluginRely.isLoginSuccess());
                    boolean isVip = PrivilegeManager.getInstance().isVipAvailable(false);
                    superProperties.put("is_vip", isVip);
                    return superProperties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When reading login or VIP state throws, the callback returns null, so that event
                // carries no dynamic properties.
                return null;
            }
        });
    }

    /**
     * Most helpers in this class send their events through this single forwarder. It has no
     * try/catch of its own, so the helpers' catch blocks are what keep SDK errors from reaching
     * their callers.
     */
    public static void track(String event, JSONObject properties) {

        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    /**
     * Returns the string the SDK gives back for the started timer. The matching trackTimerPause,
     * trackTimerResume and trackTimerEnd calls below all take an event name.
     */
    public static String trackTimerStart(String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    public static void trackViewScreen(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);

    }

    /**
     * Object overload of trackViewScreen, for screens that are not Activity instances.
     */
    public static void trackViewScreenAny(Object object) {
        SensorsDataAPI.sharedInstance().trackViewScreen(object);
    }

    /**
     * Ends the timer for eventName and sends properties with that event through the SDK.
     */
    public static void trackTimerEnd(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, properties);
    }


    public static void trackTimerPause(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }

    public static void trackTimerResume(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }

    /**
     * Sends item_show with the show location, item id and item type. Exceptions are printed and
     * dropped.
     */
    public static void trackItemShow(String itemId, String showLocation,String itemType) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("show_location", showLocation);
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type",itemType);


            track(itemShow, jsonObj);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void trackButtonClick(String button,String page,String actoion,String item_id,String item) {
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("page", page);
            jsonObj.put("position",actoion);
            jsonObj.put("button", item_id);
            jsonObj.put("content", item);

            track(button, jsonObj);
        }catch (Exception e){

        }
    }

    /**
     * Switches collection on in the running SDK. It does not check initialized, so it depends on
     * the shared instance already having been started by init.
     */
    public static void enableDataCollect() {

        SensorsDataAPI.sharedInstance().enableDataCollect();
    }


    /**
     * Sends item_click with the click location, item id and item type. Exceptions are printed and
     * dropped.
     */
    public static void trackItemClick(String itemId,String clickLocation,String itemType){
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("click_location", clickLocation);
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type", itemType);

            track(itemClick, jsonObj);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * current_location is added only when isUserAdd is true. For example, (id, false, "云书架") sends
     * is_user_add false, item_id and item_type "book", with no location. The same call with true
     * also adds current_location "云书架".
     */
    public static void trackJoinBookshelf(String itemId,boolean isUserAdd,String currentLocation){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("is_user_add", isUserAdd);
            if (isUserAdd) {
                jsonObj.put("current_location", currentLocation);
            }
            jsonObj.put("item_id", itemId);
            jsonObj.put("item_type","book");


            track(joinBookshelf, jsonObj);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
