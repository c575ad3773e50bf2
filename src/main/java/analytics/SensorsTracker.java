/*
 * Wraps the Sensors Analytics SDK and an A/B testing provider behind static helpers for the reader
 * app. At startup, initSensors builds the SDK config, keeps collection off until consent is given,
 * starts the SDK, logs in a known user and registers properties that go with every event.
 * initAbTest separately sets up the experiment provider. Most tracking helpers fill a JSONObject
 * using the key constants declared here and send it through trackEvent(String, JSONObject), the
 * single call into the SDK's track. Most helpers that build properties catch exceptions and do not
 * rethrow them, and the A/B helpers return the caller's default whenever the provider throws.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.ISensorsABResult;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;

import abtest.AbTestProviderBase;
import abtest.ExperimentInfo;
import abtest.ResultCallback;

import config.AutoReadConfig;
import consent.AdConsent;
import notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker {
    public static final String TAG = "SensorsDataHelp";
    /**
     * Event names and property keys share this block. The values are written as JSON field names
     * and event names, so changing a value changes what reports receive, not just the Java name.
     */
    public static final String readNovel = "read_novel";
    public static final String eventClickItem = "click_Item";
    public static final String eventGetItem = "get_Item";

    public static final String eventPopupWindow = "popup_Window";
    public static final String eventClickWindow = "click_Window";
    public static final String clickItemId = "click_item_id";
    // 资源类型，书籍为book
    public static final String itemType = "item_type";
    public static final String itemId = "item_id";

    public static final String isUserAdd = "is_user_add";
    //当前页面
    public static final String currentLocation = "current_location";
    //加入书架 事件
    public static final String eventJoinBookshelf = "join_bookshelf";

    public static final String eventItemShow = "item_show";
    public static final String eventItemClick = "item_click";

    /**
     * Constants with Chinese values are sent as property values, such as page or source names, not
     * as keys.
     */
    public static final String thought = "想法";
    public static final String myPageMessage = "我的页面消息";
    public static final String pushChannel = "push";
    public static final String autoSubscribe = "auto_subscribe";
    public static final String clickThinkAction = "click_think_action";
    //推送信息事件
    public static final String eventPushPopUp = "push_pop_up";
    //推送送达事件
    public static final String eventPushNotificationDelivery = "push_notification_delivery";
    //书评
    public static final String bookReview = "书评";
    public static final String clickBookCommentAction = "click_bookcomment_action";
    //章评
    public static final String chapterReview = "章评";
    //阅读页退出弹窗
    public static final String readingExitPopup = "阅读页退出弹窗";
    //评论来源
    public static final String commentResource = "comment_resouce";
    //页面展示形式
    public static final String pageDisplayForm = "page_display_form";
    //评论类型
    public static final String commentType = "comment_type";
    //章节ID
    public static final String chaptersId = "chapters_id";
    public static final String clickChapterCommentAction = "click_chaptercomment_action";
    //阅读页
    public static final String readingPage = "阅读页";
    public static final String reminderEntrance = "reminder_entrance";
    //曝光位置
    public static final String showLocation = "show_location";
    //点击位置
    public static final String clickLocation = "click_location";
    //查看想法 事件
    public static final String eventViewThink = "view_think";
    public static final String eventReadingPageMobaoClick = "reading_page_mobao_click";
    public static final String eventReadingPageMobaoShow = "reading_page_mobao_show";
    public static final String rewardType = "reward_type1";
    public static final String rewardAmount = "reward_amount1";
    public static final String operationType = "operation_type";
    public static final String buttonName = "button_name";
    public static final String bookType = "book";

    public static final String eventReadingExposureShow = "reading_exposure_show";
    public static final String eventReadingExposureClick = "reading_exposure_click";
    public static final String clickPage = "click_page";
    public static final String readTime = "read_time";
    // 是否真正阅读
    public static final String isRealRead = "is_real_read";
    public static final String clickItemName = "click_item_name";

    // 是否第一次阅读
    public static final String isFirstRead = "is_first_read";
    public static final String isFirstTime = "$is_first_time";
    // 阅读进度
    public static final String readProgress = "read_progress";
    public static final String readSource = "read_source";
    public static final String readSentences = "read_sentences";
    public static final String readChapters = "read_chapters";
    public static final String pageDisplayProgress = "page_display_progress";

    //打开app直接进入
    public static final String openAppDirectEntry = "打开app直接进入";

    public static final String eventPopupToast = "popup_Toast";

    /**
     * Holds the same string as pageDisplayForm, so both constants write the same property.
     */
    public static final String pageDisplayFormKey = "page_display_form";

    public static final String eventOperationWhileReading = "operation_while_reading";


    public static final String page = "page";
    public static final String pageNumber = "page_number";
    public static final String position = "position";
    public static final String block = "block";
    public static final String bookstoreDisplayType = "bookstore_display_type";
    public static final String isHideThink = "is_hide_think";
    public static final String readingRecordMine = "阅读记录_我的";
    public static final String readingRecordBookshelf = "阅读记录_书架";
    public static final String readingRecord = "阅读记录";
    public static final String restReminder = "rest_reminder";
    public static final String bookId = "book_id";
    public static final String action = "action";
    public static final String errorMessage = "err_msg";

    //阅读页 菜单
    public static final String readingMenu = "阅读页菜单";
    /**
     * Same value as readingMenu, so reports cannot tell which of the two constants a caller used.
     */
    public static final String readingMenuEntry = "阅读页菜单";
    public static final String readingCatalog = "阅读页目录";
    public static final String readingColorSelected = "reading_color_selected";
    //打开书架埋点(书架、书架_推荐) 事件名：bookshelf_click
    public static final String eventBookshelfClick = "bookshelf_click";
    public static final String bookshelfRecommend = "书架_推荐";
    public static final String bookshelfEntry = "书架";
    public static final String switchStatus = "switch_status";


    public static final String isFullscreenTurning = "is_fullscreen_turning";
    public static final String isHorizontalScreen = "is_horizontal_screen";
    public static final String progressDisplayRange = "progress_display_range";
    public static final String contentNumber = "content_number";
    public static final String turningPage = "turning_page";
    public static final String chapterNumber = "chapter_number";
    public static final String isNightMode = "is_night_mode";
    public static final String content = "content";

    // 其他
    public static final String result = "result";
    public static final String button = "button";

    public static final String QUIT_READING = "quit_reading";
    public static final String AWAKEN_BOOK = "awaken_book";
    public static final String REWARD_BUTTON = "reward_button";
    public static final String CLOSING_TIME = "closing_time";
    public static final String IS_LAST_CHAPTER = "is_last_chapter";
    public static final String START_READ_NOVEL = "start_read_novel";

    public static final String PUBLISH_THOUGHT_SUCCESS_BUBBLE = "发布想法成功气泡";
    public static final String ADDED_TO_BOOKSTORE = "added_to_bookstore";

    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";

    /**
     * BOOKSHELF_ORIGIN, bookshelfEntry and BOOKSHELF share one value, as do CLOUD_BOOKSHELF and
     * CLOUD_BOOKSHELF_ENTRANCE, so events tagged with any of them look the same downstream.
     */
    public static final String BOOKSHELF_ORIGIN = "书架";
    public static final String BOOKSTORE_REC_ONCE_INSTALL = "bookstore_rec_once_install";

    public static final String BOOKSTORE_TOTAL_QUANTITY = "bookstore_total_quantity";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY = "bookstore_uncomplete_quantity";
    public static final String BOOKSTORE_COMPLETE_QUANTITY = "bookstore_complete_quantity";
    public static final String BOOKSTORE_READING_OVER_QUANTITY = "bookstore_reading_over_quantity";

    /**
     * 书籍详情页
     */
    public static final String BOOK_DETAIL_PAGE = "书籍详情页";
    public static final String BOOKSHELF = "书架";
    public static final String CLOUD_BOOKSHELF = "云书架";
    // 弹窗
    public static final String BOOKSHELF_NEW_CATEGORY_POPUP = "书架新建分类弹窗";

    public static final String BOOKSHELF_MENU = "书架菜单";
    public static final String BOOKSHELF_GROUP = "书架分组";
    public static final String CLOUD_BOOKSHELF_ENTRANCE = "云书架";



    public static final String PREFERENCE_SELECTED = "preference_selected";
    public static final String PUSH_CLICK = "push_click";
    public static final String BOOKSHELF_TOP_BANNER = "书架顶部banner";

    public static final String sentenceId = "sentence_id";

    /**
     * Not final, and read only when initSensors builds SAConfigOptions, so any change has to
     * happen before that call; later assignments never reach the running SDK. abTestUrl below is
     * likewise read only inside initAbTest.
     */
    public static String sensorsServerUrl = "https://sa.data.example/sa?project=YOUR_PROJECT_NAME";

    // ab测试地址
    public static String abTestUrl = "https://ab.data.example/api/v2/abtest/online/results?project-key=YOUR_PROJECT_KEY";

    /**
     * trackScreen and trackActivityScreen make the same SDK call; the Activity overload only
     * narrows the argument type.
     */
    public static void trackScreen(Object object) {
        SensorsDataAPI.sharedInstance().trackViewScreen(object);
    }

    public static void trackActivityScreen(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /**
     * Always sends is_user_add, item_id and item_type, but adds current_location only when the add
     * came from the user. For example, ("123", false, "阅读页") sends {is_user_add:false,
     * item_id:"123", item_type:"book"} and drops the location.
     */
    public static void trackJoinBookshelf(String bookId, boolean isUserAdd, String currentLocation) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.isUserAdd, isUserAdd);
            if(isUserAdd) {
                jsonObject.put(SensorsTracker.currentLocation, currentLocation);
            }
            jsonObject.put(SensorsTracker.itemId, bookId);
            jsonObject.put(SensorsTracker.itemType, SensorsTracker.bookType);

            trackEvent(eventJoinBookshelf ,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Wraps the caller's callback so a null callback is tolerated. If fetchResult throws, the
     * callback runs at once on the calling thread with defaultValue; otherwise when and where it
     * runs is up to the provider.
     */
    public static <T> void fetchAbTestResult(String key, T defaultValue, int cacheTime, ISensorsABResult<T> callback) {
        try {
            AbTestProviderBase.getInstance().fetchResult(key, defaultValue, cacheTime, new ResultCallback<T>() {
                @Override
                public void onResult(T abTestResult) {
                    if (callback != null) {
                        callback.onResult(abTestResult);
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null) {
                callback.onResult(defaultValue);
            }
        }
    }

    /**
     * Sends item_click with the click location, id and caller-given type. Unlike
     * trackBookItemClick, the type is not fixed to book, and a null event name cannot occur
     * because the name is constant.
     */
    public static void trackItemClick(String clickId, String clickLocation, String itemType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.clickLocation, clickLocation);
            jsonObject.put(SensorsTracker.itemId, clickId);
            jsonObject.put(SensorsTracker.itemType, itemType);
            trackEvent(eventItemClick ,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Undoes the disableDataCollect applied in initSensors when consent is missing; it has to be
     * called once consent is granted, or the SDK keeps collecting nothing.
     */
    public static void enableDataCollect() {
        SensorsDataAPI.sharedInstance().enableDataCollect();
    }


    /**
     * Mirror of trackItemClick for exposures: show_location takes the place of click_location and
     * the event is item_show.
     */
    public static void trackItemShow(String bookId, String showLocation, String itemType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.showLocation, showLocation);
            jsonObject.put(SensorsTracker.itemId, bookId);
            jsonObject.put(SensorsTracker.itemType, itemType);
            trackEvent(eventItemShow ,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as fetchAbTestResult but goes through the provider's requestResult; an exception
     * thrown right away likewise hands defaultValue straight to the listener.
     */
    public static <T> void requestAbTestResult(String key, T defaultValue, int localCacheTime, ISensorsABResult<T> listener) {
        try {
            AbTestProviderBase.getInstance().requestResult(key, defaultValue, localCacheTime, new ResultCallback<T>() {
                @Override
                public void onResult(T abTestResult) {
                    if (listener != null) {
                        listener.onResult(abTestResult);
                    }
                }
            });
        } catch (Exception ex) {
            if (listener != null) {
                listener.onResult(defaultValue);
            }
        }
    }

    // 出错时返回默认数据
    public static <T> T getAbTestValue(String key, T defaultValue) {
        // The provider's answer is returned as is and may be null; only a thrown exception turns
        // into defaultValue.
        try {
            return AbTestProviderBase.getInstance().getResult(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    // 出错时返回默认数据, 返回数据不为null
    public static <T> T getAbTestValueNonNull(String key, T defaultValue) {
        // Also replaces a null answer: if getResult returns null and defaultValue is 3, the result
        // is 3. A null defaultValue can still come back as null.
        T data;
        try {
            data = AbTestProviderBase.getInstance().getResult(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
        if (data == null) {
            return defaultValue;
        }
        return data;
    }

    public static void initSensors(Application application) {
        // The config captures sensorsServerUrl as it stands at this moment.
        SAConfigOptions saConfigOptions = new SAConfigOptions(sensorsServerUrl);
        // 自动采集的事件类型
        saConfigOptions.setAutoTrackEventType(15)
                .enableJavaScriptBridge(false)
                .enableLog(false);
         saConfigOptions.enableVisualizedAutoTrack(true);
         // Collection is switched off in the config before the SDK starts, so nothing is gathered
         // without consent; enableDataCollect turns it back on later.
         if (!AdConsent.isDataCollectAllowed()) {
            saConfigOptions.disableDataCollect();
        }
        // The SDK starts only after the consent check has shaped the options, and every
        // sharedInstance call below depends on this start having happened.
        SensorsDataAPI.startWithConfigOptions(application, saConfigOptions);
        // A user already signed in from an earlier session is logged in before the first events,
        // so they carry that id. A null or empty user name leaves the SDK anonymous.
        if(!TextUtils.isEmpty(Account.getInstance().getUserName())) {
            SensorsTracker.login(Account.getInstance().getUserName());
        }
        // Super properties and fragment page-view tracking are set up after the start because both
        // go through the started shared instance.
        SensorsTracker.registerSuperProperties();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    public static void initAbTest(Context context) {
        try {
            // A failure is printed and startup goes on; after that, the A/B helpers fall back to
            // their defaults whenever the provider throws.
            AbTestProviderBase.init(context, new ExperimentInfo(abTestUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerSuperProperties() {
        try {
            // Static super properties are fixed when registered, so channel and version are
            // captured once per process.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_name", "com.vellelor.iReader.dj.speed");
            jsonObject.put("platform_type", "1");
            jsonObject.put("channel_id", Device.getChannelId());
            jsonObject.put("version_number", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Login and VIP state can change while the app runs, so they come from this callback
        // rather than the static set. If building them throws, the callback returns null instead
        // of a partial object.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_login", PluginRely.isLoginSuccess());
                    // 是否会员
                    jsonObject.put("is_vip", AutoReadConfig.getInstance().isVip(false));
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Ties later events to this user id in place of the anonymous one.
     */
    public static void login(String userName) {
        SensorsDataAPI.sharedInstance().login(userName);
    }


    /**
     * The first argument is passed to profileSet as the profile property name and the second as
     * its value, despite the parameter name.
     */
    public static void setProfile(String userName, Object value) {
        SensorsDataAPI.sharedInstance().profileSet(userName, value);
    }

    public static void setProfileObject(JSONObject profile) {
        SensorsDataAPI.sharedInstance().profileSet(profile);
    }


    /**
     * The one helper that calls the SDK's track; the event name passes through unchanged, and
     * nothing checks it for null or empty.
     */
    public static void trackEvent(String method, JSONObject jsonObject) {
        SensorsDataAPI.sharedInstance().track(method, jsonObject);
    }

    /**
     * Sends operation_while_reading with item, type, operation and button. Any exception is
     * dropped without printing, unlike trackJoinBookshelf and trackItemClick.
     */
    public static void trackOperationWhileReading(String bookId, String bookType, String operationType, String buttonName) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.itemId, bookId);
            jsonObject.put(SensorsTracker.itemType, bookType);
            jsonObject.put(SensorsTracker.operationType, operationType);
            jsonObject.put(SensorsTracker.buttonName, buttonName);
            SensorsTracker.trackEvent(SensorsTracker.eventOperationWhileReading, jsonObject);
        } catch (Exception e) {

        }
    }

    /** A reading-settings action; the reader sends it as an operation while reading. */
    public static void trackReadSetting(String bookId, String bookType, String operationType, String buttonName) {
        trackOperationWhileReading(bookId, bookType, operationType, buttonName);
    }

    /** A button clicked on the reading page (same event as trackReadSetting). */
    public static void trackClick(String bookId, String bookType, String operationType, String buttonName) {
        trackOperationWhileReading(bookId, bookType, operationType, buttonName);
    }

    /**
     * Same arguments and result as trackJoinBookshelf.
     */
    public static void trackAddShelf(String bookId, boolean isUserAdd, String currentLocation) {
        trackJoinBookshelf(bookId, isUserAdd, currentLocation);
    }

    /**
     * Unlike the JSONObject overload, this one goes through trackItemEvent, so an empty event name
     * sends nothing.
     */
    public static void trackEvent(String eventName, String bookId, String type) {
        trackItemEvent(eventName, bookId, type);
    }

    /**
     * Identical to trackEvent(String, String, String) under a different name.
     */
    public static void trackExposure(String eventName, String bookId, String type) {
        trackItemEvent(eventName, bookId, type);
    }

    /**
     * Reports the install through the SDK's trackAppInstall with channel and version. The key here
     * is version_id, while the super properties use version_number.
     */
    public static void trackAppInstall() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", Device.getChannelId());
            jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes device facts to the user profile rather than as an event. Only JSONException is
     * caught, so a runtime exception from Device or NotificationHelper reaches the caller.
     */
    public static void trackDeviceProfile() {
        try {
            JSONObject jsonObject = new JSONObject();
            // 渠道
            jsonObject.put("channel_id", Device.getChannelId());
            jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
            // 平台
            jsonObject.put("platform", "Android");
            // 机型
            jsonObject.put("phone_type", Build.MODEL);
            jsonObject.put("system_version", Build.VERSION.RELEASE);
            // 是否打开通知权限
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                jsonObject.put("is_open_notification", NotificationHelper.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            } else {
                jsonObject.put("is_open_notification", false);
            }
            SensorsTracker.setProfileObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //click_page
    public static void trackClickPage(String eventId, String pageName, String itemName) {
        // eventId becomes the event name itself, so each caller picks the event, and the page and
        // item go under click_page and click_item_name.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.clickPage, pageName);
            jsonObject.put(SensorsTracker.clickItemName, itemName);
            SensorsTracker.trackEvent(eventId, jsonObject);
        } catch (Exception e) {

        }
    }


    public static void trackItemEvent(String eventName, String bookId, String type) {
        // TextUtils.isEmpty is true for both null and "", so either one skips the event entirely.
        if(TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.itemId, bookId);
            jsonObject.put(SensorsTracker.itemType, type);
            SensorsTracker.trackEvent(eventName, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * item_type is always book here, and itemName is written under the click_item_id key; an empty
     * event name sends nothing.
     */
    public static void trackBookItemClick(String eventName,String itemId, String itemName) {
        if(TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.itemId, itemId);
            jsonObject.put(SensorsTracker.itemType, SensorsTracker.bookType);
            jsonObject.put(SensorsTracker.clickItemId, itemName);

            SensorsTracker.trackEvent(eventName, jsonObject);
        } catch (Exception e) {

        }
    }
    public static void trackPushPopUp(String actionName) {
        // A null or empty action sends nothing; otherwise push_pop_up carries the action under the
        // action key.
        if(TextUtils.isEmpty(actionName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTracker.action, actionName);

            SensorsTracker.trackEvent(SensorsTracker.eventPushPopUp, jsonObject);
        } catch (Exception e) {

        }
    }



    /**
     * The timer helpers pass straight through to the SDK; the timing is tied to the name given to
     * start, pause, resume and end.
     */
    public static void trackTimerEnd (String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, properties);
    }

    public static void trackTimerPause (String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }
    public static void trackTimerResume (String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }
    /**
     * Returns the SDK's trackTimerStart result unchanged.
     */
    public static String trackTimerStart (String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

}
