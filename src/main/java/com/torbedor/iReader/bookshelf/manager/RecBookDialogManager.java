/*
 * Decides whether to show a once-a-day recommended-book dialog, loads candidate books from the
 * recommendation service, and shows them one at a time. Direct callers go through
 * showRecBookDialogOfType, which checks today's show count and fetches at once. The cold-start
 * path goes through onFragmentShown: for the library fragment, on the day's first launch by a
 * logged-in user, it first asks the server for yesterday's reading time and fetches only when that
 * time is below a threshold. A successful fetch appends parsed books to a static list and posts
 * displayRecBookDialog to the UI thread, which picks a book through a rotating static index and
 * bumps the daily counter.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.StartupTaskRunner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.JsonResultListener;
import com.torbedor.iReader.read.task.RecommendRequest;
import com.torbedor.iReader.sign.PlayerCallback;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import net.UrlQuery;

public class RecBookDialogManager {
    public static final String LOG_TAG = "RecBookDialog";

    /**
     * One day in milliseconds (86,400,000), small enough for an int; checkYesterdayReadTime
     * subtracts it from the current timestamp to get yesterday's date.
     */
    private static final int ONE_DAY_MILLIS = 24 * 3600 * 1000;
    /**
     * Books from fetch responses; each successful fetch adds its books here, and both the initial
     * display and the swipe-to-next action read from this list.
     */
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();
    /**
     * Index of the book to hand out next; only nextRecBookIndex reads or changes it, wrapping back
     * to the start after the last book.
     */
    private static int recBookIndex = 0;
    //弹窗展示方式，1：冷启动时展示
    public static int dialogType;
    //前一天总阅读时长低于该值时展示推荐
    private static final int minReadTime = 20;

    /**
     * 一天不大于1次
     *
     * @return 返回是否需要展示
     */
    public static boolean canShowRecBookDialog() {
        // The counter is raised only by setTodayCount in displayRecBookDialog, so this turns false
        // once a dialog has actually been shown today.
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        return count < 1;
    }

    public static void showRecBookDialog(Activity activity) {
        // Type 2 is the style used outside the cold-start path, which sets type 1 instead.
        showRecBookDialogOfType(activity, 2);
    }

    public static void showRecBookDialogOfType(Activity activity, int type) {
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (count >= 1) {
            return;
        }
        // Stored before the asynchronous fetch because displayRecBookDialog reads this field
        // later, when the response arrives.
        dialogType = type;
        fetchRecBooks(activity);
    }

    /**
     * Cheap local checks run first, and the network request for reading time is made only when all
     * of them pass.
     */
    public static void onFragmentShown(Activity activity, String fragmentTag) {
        if ("BookLibraryFragment".equals(fragmentTag)) {
            if (!isFirstLaunchToday()) {
                // 不是冷启动首次(一天第一次)
                return;
            }
            if (!canShowRecBookDialog()) {
                // 超展示上限
                return;
            }

            final String userName = Account.getInstance().getUserName();
            if (TextUtils.isEmpty(userName)) {
                //未登录
                return;
            }

            // Set before the reading-time request so that a fetch started from its response shows
            // the cold-start style.
            dialogType = 1;
            checkYesterdayReadTime(activity);
        }
    }

    /**
     * A null activity ends the call here, since the dialog needs one to be built. The counter
     * check is repeated because this method is also reached from the reading-time response, some
     * time after the first check.
     */
    public static void fetchRecBooks(final Activity activity) {
        if (activity == null) {
            return;
        }

        // This gate reads the rec-book dialog counter. It stops the
        // fetch once that key has been counted today.
        int count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (count >= 1) {
            return;
        }

        new RecommendRequest().fetch("power_up_recommend_v3", new JsonResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A missing code defaults to -1 and counts as failure; the thrown exception is
                    // caught below, so no dialog appears.
                    final int code = json.optInt("code", -1);
                    if (code != 0) {//失败
                        throw new JSONCodeException(code, json.optString("msg"));
                    } else {//成功
                        // getJSONObject and getJSONArray throw when body or books is missing,
                        // which also ends in the silent catch; books added before a failing
                        // element stay in the list.
                        JSONArray jsonArray = json.getJSONObject("body").getJSONArray("books");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RecBook recBook = RecBook.fromJson(jsonArray.getJSONObject(i));
                            recBooks.add(recBook);
                        }
                        // Showing a dialog must happen on the UI thread, so the display step is
                        // posted there.
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null callback means the dialog's main action does nothing
                                // beyond the quick-click check.
                                displayRecBookDialog(activity, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // 出错不展示弹窗
                }
            }

            @Override
            public void onFail() {
                // 获取推荐书籍失败, 不展示
            }
        }, null);

    }

    /**
     * 获取前一天阅读时长
     */
    private static void checkYesterdayReadTime(final Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        String userName = Account.getInstance().getUserName();
        params.put("usr", userName);
        // Yesterday is found by subtracting one day from the fixed timestamp and formatting it as
        // yyyy-MM-dd.
        Date date = new Date(DATE.getFixedTimeStamp() - ONE_DAY_MILLIS);
        String dateStr = Util.getTimeFormatStr(date, "yyyy-MM-dd");
        params.put("date", dateStr);
        params.put("actions", "reading");
        try {
            String baseUrl = PluginRely.appendURLParam(URL.URL_READ_TIME_DAY_INFO);
            //url后面没有拼p29时,需要在请求前加上
            if (!baseUrl.contains("&p29=")) {
                baseUrl = baseUrl + "&p29=zy4248ba";
            }
            // Params are prepared before being turned into the query string, so anything it adds
            // to the map reaches the request.
            StartupTaskRunner.prepareParams(baseUrl, params);
            String queryStr = UrlQuery.toQueryString(params, "usr");
            baseUrl += "&" + queryStr;
            // Common URL parameters are applied again after the usr, date and actions query has
            // been appended.
            baseUrl = PluginRely.appendURLParam(baseUrl);
            PluginRely.getUrlString(false, baseUrl, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int eventId, Object param, Object... objArray) {
                    // Only the string result is handled; other HTTP events, including failures, do
                    // nothing.
                    if (eventId == HttpEvent.EVENT_STRING) {
                        try {
                            LOG.D(LOG_TAG, "前一天阅读时间结果：" + param);
                            JSONObject json = new JSONObject((String) param);
                            // Here a missing code defaults to 0 and counts as success, unlike the
                            // -1 default in fetchRecBooks.
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body != null) {
                                    int totalTime = body.optInt("total_time");
                                    // A missing total_time reads as 0 and triggers the fetch; with
                                    // the threshold of 20, a value of 19 fetches and 20 does not.
                                    if (totalTime < minReadTime) {
                                        //拉取服务端书籍
                                        fetchRecBooks(activity);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                }
            }, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * With three books, successive calls return 0, 1, 2, then 0 again, because the index reaches
     * 3, fails the size check, and resets to 1 after returning 0.
     */
    private static int nextRecBookIndex() {
        int result;
        if (recBookIndex < recBooks.size()) {
            result = recBookIndex;
            recBookIndex++;
        } else {
            result = 0;
            recBookIndex = 1;
        }
        return result;
    }

    /**
     * @return 是否是当天冷启动第一次
     */
    private static boolean isFirstLaunchToday() {
        // The empty default makes a device that has never stored a date count as first launch; the
        // comparison ignores case.
        String lastTime = SPHelperTemp.getInstance().getString("sp_key_rec_book_dialog_cold_date", "");
        String currentTime = PlayerCallback.getTodayDate();
        return !currentTime.equalsIgnoreCase(lastTime);//不同
    }

    /**
     * 展示推荐书籍弹窗，并记录当天展示次数
     */
    public static void displayRecBookDialog(Activity activity, final RecBookDialogCallback callback) {
        // With no books nothing is shown and the daily counter is left unchanged.
        if (Util.isEmpty(recBooks)) {
            return;
        }

        final RecBookDialog dialog = new RecBookDialog(activity);
        // The index is passed along with the book so the dialog knows its position in the list.
        final int currRecBookIndex = nextRecBookIndex();
        dialog.setDialogType(dialogType);//设置样式
        dialog.setRecBook(recBooks.get(currRecBookIndex), currRecBookIndex);//设置书籍
        dialog.setActionListener(new RecBookDialog.ActionListener() {
            @Override
            public void onAction() {
                if (Util.inQuickClick()) {
                    return;
                }
                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onNextBook(RecBookDialog dialog) {
                //划掉图书，展示下一本
                if (Util.inQuickClick()) {
                    return;
                }
                // Swiping reuses the same dialog and the same rotation, and does not raise the
                // daily counter.
                int nextIndex = nextRecBookIndex();
                dialog.setRecBook(recBooks.get(nextIndex), nextIndex);
            }
        });
        // The counter is raised once per dialog after it is shown, so one display per day is
        // allowed however many books are swiped.
        dialog.show();
        // 当天展示次数+1
        AdUtil.setTodayCount("sp_key_rec_book_dialog_count");
    }

    /**
     * 推荐书籍数据结构
     */
    public static class RecBook {
        public int bookId;//书籍id
        public String bookName;//书籍名称
        public String coverUrl;//书籍封面
        public String description;//书籍描述
        public String url;//书籍在线阅读入口
        public String author;
        public BookPreview preview;
        public String bookRating;//书籍评分
        public String txtUrl;//TXT的下载地址

        /**
         * Missing fields become empty strings or 0 through the opt getters; preview stays null
         * unless the key is present.
         */
        public static RecBook fromJson(JSONObject json) {
            RecBook recBook = new RecBook();
            recBook.bookId = json.optInt("id");
            recBook.bookName = json.optString("bookName");
            recBook.coverUrl = json.optString("picUrl");
            recBook.description = json.optString("desc");
            recBook.url = json.optString("url");
            recBook.author = json.optString("author");
            recBook.txtUrl = json.optString("txtUrl");
            if (json.has("preview")) {
                JSONObject previewJson = json.optJSONObject("preview");
                recBook.preview = BookPreview.fromJson(previewJson);
            }
            recBook.bookRating = json.optString("bookRating");
            return recBook;
        }
    }

    public static class BookPreview {
        public String nextChapterEncStr;
        public String firstChapterUrl;

        public static BookPreview fromJson(JSONObject json) {
            BookPreview preview = new BookPreview();
            preview.nextChapterEncStr = json.optString("nextChapterEncStr");
            preview.firstChapterUrl = json.optString("firstChapterUrl");
            return preview;
        }
    }

    public static class ReadInterceptConfig {
        //最小阅读时间
        public int minReadTimeSeconds;
        //最大阅读时间
        public int maxReadTimeSeconds;
        //拦截总次数
        public int interceptCount;
        //拦截间隔时间
        public int interceptIntervalTime;

        @NonNull
        @Override
        public String toString() {
            // Prints all four settings on one line; the labels drop the Seconds suffix of the
            // field names.
            return "minReadTime:" + minReadTimeSeconds + " maxReadTime:" + maxReadTimeSeconds +
                    " interceptCount:" + interceptCount + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }

    /**
     * Called from the dialog's main action after the quick-click filter, and only when a non-null
     * callback was passed to displayRecBookDialog.
     */
    public interface RecBookDialogCallback {
        void onAction();
    }
}
