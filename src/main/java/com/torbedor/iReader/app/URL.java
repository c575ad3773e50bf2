/*
 * Builds every backend address from one base URL that is resolved once, when the class is
 * initialised. Each endpoint constant is that base plus a fixed path, so a base saved to
 * preferences later only takes effect in a new process. The helper methods add the common query
 * parameters (channel, version, account fields or a signature) and use separator to choose "?",
 * "&" or nothing. The remaining helpers turn backend-relative paths into full addresses and
 * replace a single query parameter. readBaseUrl consults preferences only if APP.getAppContext()
 * already returns a context at class-load time; otherwise it goes from the system property
 * straight to the default.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

/**
 * The backend addresses. Everything is built on one base URL, a setting that points at this
 * machine unless changed: the system property "ireader.server.url" wins, then the value saved
 * under "base_url" in the "ireader_server" preferences, then http://127.0.0.1:8080.
 */
public class URL {

    /**
     * The fallback when neither the system property nor the saved preference gives a non-empty
     * value.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";
    public static final String PROPERTY_BASE_URL = "ireader.server.url";
    public static final String PREFS_NAME = "ireader_server";
    public static final String PREFS_KEY_BASE_URL = "base_url";

    /**
     * Evaluated once during class initialisation; every endpoint constant below is concatenated
     * from it at that moment.
     */
    public static final String URL_BASE = readBaseUrl();
    /**
     * Both aliases hold the same string as URL_BASE, so either prefix leads to the same host.
     */
    public static final String URL_BASE_PHP = URL_BASE;
    public static final String URL_BASE_ZY_SENSORS_LOG = URL_BASE;

    // pages
    public static final String URL_ONLINE_HOMEPAGE = URL_BASE_PHP + "/page/home";
    public static final String URL_ONLINE_SHOP_ENTRANCE = URL_BASE_PHP + "/page/shop";
    public static final String URL_WELFARE_DEFAULT = URL_BASE_PHP + "/page/welfare?from=app";
    public static final String URL_SIGN_DEFAULT = URL_BASE_PHP + "/page/sign";
    public static final String URL_MY_FEEDBACK = URL_BASE_PHP + "/page/feedback";
    public static final String URL_USE_PROTOCOL = URL_BASE_PHP + "/page/protocol";
    public static final String URL_PRIVACY_AGREEMENT = URL_BASE_PHP + "/page/privacy";
    public static final String URL_PRIVACY_AGREEMENT_SUMMARY = URL_BASE_PHP + "/page/privacy/summary";
    public static final String URL_LICENSE_INFORMATION = URL_BASE_PHP + "/page/license";
    public static final String URL_BUSINESS_COOPERATION = URL_BASE_PHP + "/page/cooperation";
    public static final String URL_MARKET = URL_BASE_PHP + "/page/market";
    public static final String URL_THEME = URL_BASE_PHP + "/page/theme";
    /**
     * Ends in "bid=" so callers append the book id directly; DETAIL1 below is the bare path for
     * callers that build their own query.
     */
    public static final String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/page/book/detail?bid=";
    public static final String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/page/book/detail";
    public static final String URL_BOOK_BBS = URL_BASE_PHP + "/page/book/comment?bid=";
    public static final String URL_BOOK_REWARD = URL_BASE_PHP + "/page/book/reward?bid=";
    public static final String URL_BOOK_REPORT = URL_BASE_PHP + "/page/book/report";
    public static final String URL_FIND_ERROR = URL_BASE_PHP + "/page/book/error";
    /**
     * Already carries a query, so separator later adds "&": appendURLParam gives
     * ".../order?from=reader&ch=...&ver=...".
     */
    public static final String URL_PACKORDER = URL_BASE_PHP + "/page/book/order?from=reader";
    /** A page to open in the web tab once the reader hands over; cleared after use. */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";

    // resources
    public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/api/book/cover?bid=";
    /**
     * Ends in "id=", so the id must be appended before any parameters are added.
     */
    public static final String URL_VOICE_COVER = URL_BASE_PHP + "/api/voice/cover?id=";
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/api/book/key?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/api/book/res?type=epub";
    public static final String URL_VIDEO_PRELOAD = URL_BASE_PHP + "/api/video/preload";

    // account
    public static final String URL_USER_INFOR = URL_BASE_PHP + "/api/user/info";
    public static final String URL_SOFT_UPDATE = URL_BASE_PHP + "/api/app/update";
    public static final String URL_AVATAR_FRAME = URL_BASE_PHP + "/api/user/avatar/frame";
    public static final String URL_CHANGE_NICKNAME = URL_BASE_PHP + "/api/user/nickname";
    public static final String URL_RESTORE = URL_BASE_PHP + "/api/user/restore";
    public static final String URL_ACCOUNT_PWD_LOGIN = URL_BASE_PHP + "/api/account/login/password";
    public static final String URL_ACCOUNT_AUTHCODE_LOGIN = URL_BASE_PHP + "/api/account/login/code";
    public static final String URL_ACCOUNT_LOGIN_UM_VERIFY = URL_BASE_PHP + "/api/account/login/onekey";
    public static final String URL_ACCOUNT_K12_PHONENUM_LOGIN = URL_BASE_PHP + "/api/account/login/phone";
    public static final String URL_ACCOUNT_K12_QR_LOGIN = URL_BASE_PHP + "/api/account/login/qr";
    public static final String URL_ACCOUNT_THIRD_LOGIN = URL_BASE_PHP + "/api/account/login/third";
    public static final String URL_ACCOUNT_SET_PWD = URL_BASE_PHP + "/api/account/password/set";
    public static final String URL_ACCOUNT_CHANGE_PWD = URL_BASE_PHP + "/api/account/password/change";
    public static final String URL_ACCOUNT_K12_PCODE_GET = URL_BASE_PHP + "/api/account/code";
    public static final String URL_ACCOUNT_K12_BINDPHONE = URL_BASE_PHP + "/api/account/phone/bind";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = URL_BASE_PHP + "/api/account/phone/change";
    public static final String URL_ACCOUNT_AUTHOPEN_CODE = URL_BASE_PHP + "/api/account/open/code";
    public static final String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_BASE_PHP + "/api/account/open/token";
    public static final String URL_ACCOUNT_SHARE_RESULT = URL_BASE_PHP + "/api/account/share/result?from=app";
    public static final String URL_MINE_INFO = URL_BASE_PHP + "/api/mine/info";
    public static final String URL_MINE_RECOMMEND = URL_BASE_PHP + "/api/mine/recommend";

    // configuration and reports
    public static final String URL_SYS_INIT = URL_BASE_PHP + "/api/sys/init";
    /**
     * A trailing "?" makes separator return "", so the parameters follow directly:
     * ".../config/init?ch=...&ver=...".
     */
    public static final String URL_INIT_CONFIG = URL_BASE_PHP + "/api/config/init?";
    public static final String URL_GET_USER_ABGROUP = URL_BASE_PHP + "/api/config/abgroup";
    public static final String URL_GET_TAB_TIPS_INFO = URL_BASE_PHP + "/api/config/tab/tips";
    public static final String URL_CHAPTER_END_CONFIG = URL_BASE_PHP + "/api/config/chapter/end";
    public static final String URL_RETENTION_CONFIG = URL_BASE_PHP + "/api/config/retention";
    public static final String URL_GIFT_REWARDS_CONFIG = URL_BASE_PHP + "/api/config/gift";
    /**
     * The gold and recommendation URLs ending in "?" work the same way: callers either append
     * their own "key=value&" pairs or let the parameter helpers start the query.
     */
    public static final String URL_GOLD_CONFIG = URL_BASE_PHP + "/api/gold/config?";
    public static final String URL_GOLD_PUSH = URL_BASE_PHP + "/api/gold/push?";
    public static final String URL_GOLD_RECOMMEND_BOOK_PUSH = URL_BASE_PHP + "/api/gold/recommend?";
    public static final String URL_SM_REPORT = URL_BASE_PHP + "/api/report/device";
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = URL_BASE_PHP + "/api/report/behavior";
    public static final String URL_READ_TIME_DAY_INFO = URL_BASE_PHP + "/api/read/time/day";
    public static final String URL_BROWSER_NOTICE_BAR = URL_BASE_PHP + "/api/notice/bar?";
    public static final String URL_PRAISE_IDEA = URL_BASE_PHP + "/api/idea/praise";
    public static final String URL_CHAP_COMMENT_NUM = URL_BASE_PHP + "/api/chapter/comment/count?";
    /**
     * Like the other addresses with a fixed "from=" query, any parameters added later are joined
     * with "&".
     */
    public static final String URL_CIRCLE_RECENT_COUNT = URL_BASE_PHP + "/api/circle/recent?from=reader";
    public static final String URL_GET_UPDATE_NOTIFY = URL_BASE_PHP + "/api/book/update/notify";
    public static final String URL_CHANGE_UPDATE_NOTIFY = URL_BASE_PHP + "/api/book/update/notify/change";
    public static final String URL_GET_RISK_BLACK_BOOK_INFO = URL_BASE_PHP + "/api/book/risk";

    // bookshelf and recommendations
    public static final String URL_GET_ALL_SHELF_BOOKS = URL_BASE_PHP + "/api/shelf/books?";
    public static final String URL_RECORD_UPLOAD_SHELF_BOOKS = URL_BASE_PHP + "/api/shelf/record/upload";
    public static final String URL_RECORD_DOWNLOAD_SHELF_BOOKS = URL_BASE_PHP + "/api/shelf/record/download";
    public static final String URL_BKSHELF_RECOMMEND_STATE = URL_BASE_PHP + "/api/shelf/recommend/state";
    public static final String URL_SHELF_REC_BOOK = URL_BASE_PHP + "/api/shelf/recommend?";
    public static final String URL_SHELF_BANNER = URL_BASE_PHP + "/api/shelf/banner";
    public static final String URL_COLD_START_REC_BOOK = URL_BASE_PHP + "/api/recommend/cold?";
    public static final String URL_CHAPTER_END_RECOMMEND = URL_BASE_PHP + "/api/recommend/chapter/end?";
    public static final String URL_RETENTION_RECOMMEND_BOOK = URL_BASE_PHP + "/api/recommend/retention?";
    public static final String URL_GUIDE_RECOMMEND_BOOK = URL_BASE_PHP + "/api/recommend/guide?";
    // short plays: detail ({body: play}), related plays ({body: [play]}), collect (POST play_id, collect=1/0)
    public static final String URL_SHORT_PLAY_DETAIL = URL_BASE_PHP + "/api/shortplay/detail?";
    public static final String URL_SHORT_PLAY_RECOMMEND = URL_BASE_PHP + "/api/shortplay/recommend?";
    public static final String URL_SHORT_PLAY_COLLECT = URL_BASE_PHP + "/api/shortplay/collect";
    public static final String URL_RETENTION_ADD_BOOK_SELF = URL_BASE_PHP + "/api/retention/shelf/add";
    public static final String URL_GET_BOOK_CLASSFY_V5400 = URL_BASE_PHP + "/api/book/category?from=app";
    /**
     * getBookQuitRecommendURL appends the id before signing: id 42 gives
     * ".../quit?bid=42&ch=...&ver=..." plus whatever appendSignedParams adds.
     */
    public static final String URL_BOOK_QUIT_RECOMMEND = URL_BASE_PHP + "/api/recommend/quit?bid=";
    /**
     * Has no query, so getShareAPkUrl adds "?" before the channel parameter.
     */
    public static final String URL_SHARE_APK = URL_BASE_PHP + "/page/share/apk";

    /**
     * Precedence: a non-empty system property wins, then the preference value, then
     * DEFAULT_BASE_URL. TextUtils.isEmpty treats an empty string the same as a missing one at both
     * steps.
     */
    private static String readBaseUrl() {
        String value = System.getProperty(PROPERTY_BASE_URL);
        if (TextUtils.isEmpty(value)) {
            try {
                // Reading preferences can fail or happen before the application context exists; a
                // null context skips the lookup, and any Throwable resets the value so the default
                // is used.
                Context ctx = APP.getAppContext();
                if (ctx != null) {
                    value = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .getString(PREFS_KEY_BASE_URL, null);
                }
            } catch (Throwable e) {
                value = null;
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = DEFAULT_BASE_URL;
        }
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * ".../init?" and "...?a=1&" get "" because the query is already open; ".../detail?bid=7" gets
     * "&"; ".../page/sign" gets "?".
     */
    private static String separator(String url) {
        if (url.endsWith("?") || url.endsWith("&")) {
            return "";
        }
        return url.indexOf('?') >= 0 ? "&" : "?";
    }

    /** The app's common query parameters (channel, version, account) without a signature. */
    public static String appendURLParamNoSign(String url) {
        // A null or empty address is returned unchanged, with no parameters.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder buf = new StringBuilder(url);
        buf.append(separator(url));
        buf.append("ch=").append(Device.CHANNEL_ID);
        buf.append("&ver=").append(Device.APP_UPDATE_VERSION);
        // The account fragment may or may not start with "&"; one is added only when it is
        // missing, so "uid=9" becomes "&uid=9". An empty fragment adds nothing.
        String account = Account.getInstance().getUrlParam();
        if (!TextUtils.isEmpty(account)) {
            if (!account.startsWith("&")) {
                buf.append('&');
            }
            buf.append(account);
        }
        return buf.toString();
    }

    /** The common query parameters plus the user and the signature. */
    public static String appendURLParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder buf = new StringBuilder(url);
        buf.append(separator(url));
        buf.append("ch=").append(Device.CHANNEL_ID);
        buf.append("&ver=").append(Device.APP_UPDATE_VERSION);
        // Account receives the address with ch and ver already on it and returns the signed form;
        // if it returns null, the unsigned address is used.
        String signed = Account.getInstance().appendSignedParams(buf.toString());
        return signed != null ? signed : buf.toString();
    }

    /** withSign picks the signed form; withAccount=false leaves the account out of the unsigned one. */
    public static String appendURLParam(String url, boolean withSign, boolean withAccount) {
        // withSign takes priority, so withAccount is ignored whenever a signature is requested.
        if (withSign) {
            return appendURLParam(url);
        }
        if (withAccount) {
            return appendURLParamNoSign(url);
        }
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Neither flag set: only channel and version are added, with no account fields and no
        // signature.
        return url + separator(url) + "ch=" + Device.CHANNEL_ID + "&ver=" + Device.APP_UPDATE_VERSION;
    }

    /** A path relative to the backend ("/...") becomes a full address; anything else is kept. */
    public static String toConversion(String url) {
        // "//" is excluded because such an address names its own host; "/page/sign" becomes
        // URL_BASE + "/page/sign", while "//host/a", full URLs and null are returned unchanged.
        if (url != null && url.startsWith("/") && !url.startsWith("//")) {
            return URL_BASE + url;
        }
        return url;
    }

    /** Sets query parameter key to value, replacing an existing value. */
    public static String replaceUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // clearQuery keeps the scheme, host, path and fragment, and the query is rebuilt parameter
        // by parameter in the loop below.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean replaced = false;
        // Each distinct name is visited once. Every value of the key is collapsed into a single
        // new value at the key's position, and other names keep all their values: "a?x=1&k=2&k=3"
        // with k=9 gives "a?x=1&k=9".
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals(key)) {
                if (!replaced) {
                    builder.appendQueryParameter(key, value);
                    replaced = true;
                }
            } else {
                for (String v : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, v);
                }
            }
        }
        // A key not yet in the query is appended at the end: "a?x=1" with k=9 gives "a?x=1&k=9".
        // Rebuilding through Uri.Builder re-encodes values, so the text may differ from the input
        // even where values are unchanged.
        if (!replaced) {
            builder.appendQueryParameter(key, value);
        }
        return builder.build().toString();
    }

    public static String getBookQuitRecommendURL(String bookId) {
        return appendURLParam(URL_BOOK_QUIT_RECOMMEND + bookId);
    }

    public static String getShareAPkUrl() {
        // Unsigned, but it still carries the account fields when Account supplies any.
        return appendURLParamNoSign(URL_SHARE_APK);
    }
}
