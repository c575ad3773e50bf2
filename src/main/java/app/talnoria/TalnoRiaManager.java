/*
 * Caches chapter comments for one book and turns them into reader UI: native layouts, ad
 * placeholder items and HTML patch items. requestChapterComments fetches a batch of chapters near
 * the current one, and parseCommentResponse fills the two sparse maps keyed by chapter id. The
 * builders then read the first cached comment and the chapter total from those maps. A like is
 * applied to the cached comment before the server replies and is undone on failure. A success
 * broadcast is handled by updateLikeState, which updates every cached copy of that comment.
 * Parsing, toggling, like updates and finished avatar downloads each end with
 * APP.sendEmptyMessage(411).
 */
package app.talnoria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import request.RequestSigner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import query.QueryBuilder;

import template.HtmlTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalnoRiaManager {
    public static final String TAG = "chap_comment_" + TalnoRiaManager.class.getSimpleName();
    // 显示评论状态
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOADED = 5;
    public static final int STATE_ERROR = 4;
    // 阅读界面主题状态
    public static final int THEME_LIGHT = 1;
    public static final int THEME_DARK = 2;
    public static final int THEME_NIGHT = 3;

    public String bookId;
    /**
     * A missing key reads as 0, and every builder treats a count of 0 as having no comments.
     */
    public SparseIntArray chapterCommentCounts; // 章评总数
    /**
     * Any non-null entry, even an empty list, makes canRequestComments refuse that chapter. Only
     * index 0 of each list is rendered.
     */
    public SparseArray<List<TalnoRia>> chapterComments; // 章评内容
    /**
     * Chapter ids already sent in a request. They are removed only when that request fails, so
     * chapters absent from a successful reply are not asked for again.
     */
    public CopyOnWriteArrayList<Integer> requestedChapterIds;
    /**
     * Set before a like request is sent and cleared by either callback branch; while it is true,
     * praise ignores further taps.
     */
    public boolean praiseInProgress;       // 点赞请求是否正在进行中
    /**
     * Step between fetched chapter ids, and also the scale of the distance limit in
     * canRequestComments.
     */
    public int prefetchRange = 1;          // 前后拉取范围


    /**
     * Starts with empty caches; an empty bookId makes canRequestComments refuse every chapter.
     */
    public TalnoRiaManager(String bookId) {
        this.bookId = bookId;
        chapterCommentCounts = new SparseIntArray();
        chapterComments = new SparseArray<>();
        requestedChapterIds = new CopyOnWriteArrayList<>();
    }

    /* 根据章节id请求章评数据 */
    public void requestChapterComments(final Integer chapterId, final int currChapterId) {
        // The requested chapter itself must qualify; otherwise no neighbour is fetched either.
        if (!canRequestComments(chapterId, currChapterId)) {
            return;
        }
        // Five ids are tried, starting one step before chapterId. With range 1 and chapterId 10,
        // start is 9 and end is 14, so 9 to 13 are tried. With chapterId 1 the clamp gives 1 to 5,
        // and with range 2 and chapterId 10 it gives 8, 10, 12, 14, 16. chapterId is unboxed here,
        // so it must be non-null.
        int start = Math.max(chapterId - 1 * prefetchRange, 1);
        int end = start + 5 * prefetchRange;
        final ArrayList<Integer> requestIds = new ArrayList<>();
        final StringBuilder idsBuilder = new StringBuilder();
        // Each id is marked before the HTTP call, so overlapping calls cannot send it twice. Ids
        // that are cached, pending or too far from currChapterId are left out.
        for (; start < end; start += prefetchRange) {
            if (canRequestComments(start, currChapterId)) {
                requestIds.add(start);
                requestedChapterIds.add(start);
                idsBuilder.append(",").append(start);
            }
        }
        // Every candidate is already cached or pending, so no request is made.
        if (requestIds.size() == 0) {
            return;
        }
        // Drops the leading comma, turning ",9,10,11" into "9,10,11".
        idsBuilder.deleteCharAt(0);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                // 0：请求失败，5：收到数据
                switch (what) {
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        // requestId is an Integer, so List.remove(Object) removes it by value, not
                        // by index, and the chapter can be requested again.
                        for (Integer requestId : requestIds) {
                            requestedChapterIds.remove(requestId);
                        }
                        break;
                    case com.torbedor.net.HttpEvent.EVENT_STRING:
                        parseCommentResponse(requestIds, (String) obj);
                        break;
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("", bookId);
        params.put("chapterIds", idsBuilder.toString());
        params.put("", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String url = URL.URL_CHAP_COMMENT_NUM + QueryBuilder.build(params, "");
        ch.requestUrl(PluginRely.appendURLParam(url));
    }

    // 解析章评数据并保存
    private void parseCommentResponse(List<Integer> chapIds, String result) {
        // An empty reply changes nothing and leaves the ids marked.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            // A non-zero code leaves the caches untouched and sends no refresh.
            if (code == 0) {
                JSONObject body = json.optJSONObject("body");
                JSONObject chapterJson = body.optJSONObject("chapters");
                // Only ids that were asked for are read, each under its decimal string key; a
                // chapter missing from the reply gets no cache entry.
                for (Integer chapterId : chapIds) {
                    JSONObject item = chapterJson.optJSONObject(String.valueOf(chapterId));
                    if (item == null) {
                        continue;
                    }
                    // The total is stored separately from the items and is the count the layouts
                    // display.
                    int total = item.optInt("total");
                    chapterCommentCounts.put(chapterId, total);
                    JSONArray array = item.optJSONArray("data");
                    int len = array.length();
                    List<TalnoRia> comments = new ArrayList<>(len);
                    // The list is cached before it is filled, so an empty data array still counts
                    // as loaded.
                    chapterComments.put(chapterId, comments);
                    for (int j = 0; j < len; j++) {
                        TalnoRia c = new TalnoRia();
                        JSONObject obj = array.optJSONObject(j);
                        // Entries that are not objects are skipped, so the list can be shorter
                        // than data.
                        if (obj != null) {
                            c.chapterId = chapterId;
                            c.topicId = obj.optInt("topicId");
                            c.circleId = obj.optString("circleId");
                            c.content = obj.optString("content");
                            // createPatchItem prefers this rendered form and falls back to the raw
                            // content.
                            c.contentHtml = ZyEditorHelper.fromHtml(c.content, 3);
                            c.createTime = obj.optString("createTime");
                            c.url = obj.optString("url");
                            c.likeNum = obj.optInt("likeNum");
                            c.liked = obj.optBoolean("liked");
                            JSONObject userJson = obj.optJSONObject("userInfo");
                            c.userInfo = c.new UserInfo();
                            c.userInfo.name = userJson.optString("name");
                            c.userInfo.nick = userJson.optString("nick");
                            c.userInfo.avatar = userJson.optString("avatar");
                            c.userInfo.vip = userJson.optBoolean("isVip");
                            comments.add(c);
                        }
                    }
                }
                // One refresh for the whole batch, sent after every chapter is stored.
                APP.sendEmptyMessage(411);
            }

        } catch (JSONException e) {
        }
    }

    // 设置前后预拉取数据范围
    public void setPrefetchRange(int range) {
        this.prefetchRange = range;
    }

    /** 点赞 */
    public void praise(final TalnoRia comment) {
        // Without a login, the login screen is opened if an activity exists, and nothing is sent.
        if (!PluginRely.isLoginSuccess()) {
            if (PluginRely.getCurrActivity() != null) {
                PluginRely.login(PluginRely.getCurrActivity());
            }
            return;
        }
        // No toggle has happened yet, so the toast follows the current state: an already liked
        // comment gets the cancel-failed text.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            showVoteFailToast(comment);
            return;
        }

        // Only one like request at a time; a tap while one is pending is dropped without a toast.
        if (praiseInProgress) {
            return;
        }
        praiseInProgress = true;
        // Optimistic update: the count, the flag and the UI change before the server answers, and
        // each failure path below toggles again to undo it.
        toggleLiked(comment);

        Map<String, String> p = new HashMap<>();
        p.put("circleId", comment.circleId);
        p.put("topicId", String.valueOf(comment.topicId));
        p.put("", PluginRely.getUserName());
        RequestSigner.sign(p);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                switch (what) {
                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        // Cleared in both branches so the next tap can proceed.
                        praiseInProgress = false;
                        showVoteFailToast(comment);
                        // 恢复
                        toggleLiked(comment);
                        break;
                    case com.torbedor.net.HttpEvent.EVENT_STRING:
                        praiseInProgress = false;
                        // A null payload keeps the optimistic state and shows no toast.
                        if (obj != null) {
                            JSONObject object;
                            boolean ok = true;
                            try {
                                object = new JSONObject((String) obj);
                                int code = object.optInt("code");
                                ok = code == 0;
                                // {"code":0,"body":{"likeNum":5,"isLiked":true}}
                                JSONObject body = object.optJSONObject("body");
                                // Without a body, these fall back to the comment's already toggled
                                // values.
                                int likeNum = body != null ? body.optInt("likeNum") : comment.likeNum;
                                boolean isLiked = body != null ? body.optBoolean("isLiked") : comment.liked;
                                if (ok) {
                                    // 点赞成功后，发出广播，刷新其他界面
                                    Intent intent = new Intent();
                                    intent.setAction("dj.action.comment.like");
                                    intent.putExtra("param_comment_circle_id", comment.circleId);
                                    intent.putExtra("param_comment_topic_id", comment.topicId);
                                    intent.putExtra("param_comment_like_num", likeNum);
                                    intent.putExtra("param_comment_is_liked", isLiked);
                                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                                } else if (code == 50000) {
                                    PluginRely.runOnUiThread(new Runnable() { // open login any way
                                        @Override
                                        public void run() {
                                            if (PluginRely.getCurrActivity() != null) {
                                                PluginRely.login(PluginRely.getCurrActivity());
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed reply is handled like a failed one.
                                ok = false;
                            }
                            if (!ok) {
                                // 恢复
                                toggleLiked(comment);
                                showVoteFailToast(comment);
                            } else {
                                // The comment is still toggled here, so liked means it was just
                                // liked and shows the vote-success text.
                                showVoteSuccessToast(comment);
                            }
                        }
                        break;
                }
            }
        });
        ch.requestUrl(PluginRely.appendURLParam(URL.URL_PRAISE_IDEA + "?" + QueryBuilder.build(p, "")));
    }

    // 点赞状态切换
    private void toggleLiked(TalnoRia comment) {
        // Moves the count against the current flag: liked false with likeNum 4 becomes liked true
        // with 5. Calling it twice restores the original pair.
        if (comment.liked) {
            comment.likeNum--;
        } else {
            comment.likeNum++;
        }
        comment.liked = !comment.liked;
        APP.sendEmptyMessage(411);
    }

    private void showVoteFailToast(TalnoRia comment) {
        // The text depends on the liked flag at call time, so calling it before or after undoing a
        // toggle changes which message appears.
        if (comment.liked) {
            PluginRely.showToast(R.string.detail_vote_cancel_fail);
        } else {
            PluginRely.showToast(R.string.detail_vote_fail);
        }
    }

    private void showVoteSuccessToast(TalnoRia comment) {
        if (comment.liked) {
            PluginRely.showToast(R.string.detail_vote_success);
        } else {
            PluginRely.showToast(R.string.detail_vote_cancel_success);
        }
    }

    // 创建章评控件
    public CPTCommentLayout createChapterLayout(int chapterId) {
        CPTCommentLayout layout;
        // Id -100 always gets an empty layout, whatever is cached.
        if (chapterId == -100) {
            layout = createCommentLayout(null, 0);
        } else if (chapterCommentCounts.get(chapterId) == 0
                || Util.isEmpty(chapterComments.get(chapterId))) {
            // Reached when the count is 0, which SparseIntArray.get also returns for an unknown
            // id, or when Util.isEmpty reports the cached list empty.
            layout = createCommentLayout(null, 0);
        } else {
            int commentNum = chapterCommentCounts.get(chapterId);
            layout = createCommentLayout(chapterComments.get(chapterId).get(0), commentNum);
        }
        // Set on every layout, including the empty ones.
        layout.setChapId(chapterId);
        return layout;
    }

    /**
     * Gives index 0 of the cached list, or null for a missing or empty list; it never starts a
     * fetch.
     */
    public TalnoRia getFirstComment(int chapterId) {
        if (chapterComments.get(chapterId) != null
                && chapterComments.get(chapterId).size() > 0) {
            return chapterComments.get(chapterId).get(0);
        } else {
            return null;
        }
    }


    /* 创建章评广告 */
    public JNIAdItemLifeCycle createCommentAd(int chapterId, int currChapterId) {
        // No item in effect mode 3, or when mScreenDirection is 1 with two-page reading on; flag
        // is false exactly when the direction is 1.
        boolean cantShow = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
        if (cantShow) {
            return null;
        } else {
            boolean flag = ConfigMgr.getInstance().getReadConfig().mScreenDirection != 1;
            boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
            cantShow = !flag && enableTwoPage;
            if (cantShow) {
                return null;
            }
        }
        // Missing data only starts a fetch; the item is still returned below.
        if (chapterCommentCounts.get(chapterId) == 0
                || chapterComments.get(chapterId) == null
                || chapterComments.get(chapterId).size() == 0) {
            requestChapterComments(chapterId, currChapterId);
        }
        // The height does not depend on the chapter, and the width is the full display width.
        int height = getCommentHeight(chapterId);
        RectF adRect = new RectF(0, 0, DeviceInfor.DisplayWidth(), height);
        JNIAdItemLifeCycle l = new JNIAdItemLifeCycle();
        l.adId = 1009;
        l.setChapterIndex(chapterId);
        l.adRect = adRect;
        return l;
    }

    /* 构建章评补丁 */
    public JNIChapterPatchItem createPatchItem(int chapterId, int currChapterId) {
        JNIChapterPatchItem item = null;

        // Same two exclusions as createCommentAd, but here flag is true when mScreenDirection is
        // 1.
        boolean cantShow = ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
        if (cantShow) {
            return null;
        } else {
            boolean flag = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
            boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
            cantShow = flag && enableTwoPage;
            if (cantShow) {
                return null;
            }
        }
        Map<String, String> p = new HashMap<>();
        int themeMode = getReadThemeMode();
        String tpl;
        // Same emptiness test as createCommentAd; the empty template only needs the publish link
        // and icon.
        if (chapterCommentCounts.get(chapterId) == 0
                || chapterComments.get(chapterId) == null
                || chapterComments.get(chapterId).size() == 0) {
            // 没有、或者还没拿到评论数据，拉取评论
            requestChapterComments(chapterId, currChapterId);

            // 构建空视图
            tpl = Util.readString(PATH.getCoverDir() + "chap_comment_empty_template.html");
            p.put("publish_href", buildChapterHref(""));
            // The dark and night themes share the dark publish icon.
            if (themeMode == THEME_DARK) {
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_dark.png");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
            } else if (themeMode == THEME_NIGHT) {
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_dark.png");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
            } else {
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_light.png");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
            }
        } else {
            // 有评论数据的话
            tpl = Util.readString(PATH.getCoverDir() + "chap_comment_template.html");
            // Only the first cached comment is rendered, together with the chapter total.
            TalnoRia comment = chapterComments.get(chapterId).get(0);
            p.put("all_count", Util.getFormatNum(chapterCommentCounts.get(chapterId)));

            // Gives the default avatar while the real one downloads; a later rebuild picks up the
            // cached file.
            p.put("user_avatar_src", getCachedAvatarPath(comment.userInfo.avatar));

            // Text is cut to 12 or 50 characters before htmlEncode, so the limits count source
            // characters, not entities.
            p.put("user_name_txt", TextUtils.htmlEncode(truncate(comment.userInfo.getDisplayName(), 12)));
            p.put("comment_txt", TextUtils.htmlEncode(truncate(comment.contentHtml != null ? comment.contentHtml : comment.content, 50)));
            p.put("comment_date", TextUtils.htmlEncode(comment.createTime == null ? "" : comment.createTime));
            p.put("like_num", Util.getFormatNum(comment.likeNum));
            p.put("all_href", buildChapterHref("chap_all"));
            p.put("user_href", buildChapterHref("chap_detail"));
            p.put("comment_href", buildChapterHref("chap_detail"));
            p.put("like_href", buildChapterHref("chap_like"));
            p.put("publish_href", buildChapterHref(""));

            // Night uses the same dark icons as dark; the VIP icon is empty for users without VIP.
            if (themeMode == THEME_DARK) {
                p.put("like_icon", PATH.getCoverDir() + (comment.liked ? "ic_liked_dark.png" : "ic_like_dark.png"));
                p.put("all_icon", PATH.getCoverDir() + "ic_more_chap_comment_dark.png");
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_dark.png");
                p.put("user_vip_icon", comment.userInfo.vip ? PATH.getCoverDir() + "ic_vip_dark.png" : "");
                p.put("color_bg", "");
                p.put("color_txt_num", "");
                p.put("color_txt_all", "");
                p.put("color_txt_nick", "");
                p.put("color_txt_comment", "");
                p.put("color_txt_date", "");
                p.put("color_txt_like", comment.liked ? "" : "");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
                p.put("color_line", "");
            } else if (themeMode == THEME_NIGHT) {
                p.put("like_icon", PATH.getCoverDir() + (comment.liked ? "ic_liked_dark.png" : "ic_like_dark.png"));
                p.put("all_icon", PATH.getCoverDir() + "ic_more_chap_comment_dark.png");
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_dark.png");
                p.put("user_vip_icon", comment.userInfo.vip ? PATH.getCoverDir() + "ic_vip_dark.png" : "");
                p.put("color_bg", "");
                p.put("color_txt_num", "");
                p.put("color_txt_all", "");
                p.put("color_txt_nick", "");
                p.put("color_txt_comment", "");
                p.put("color_txt_date", "");
                p.put("color_txt_like", comment.liked ? "" : "");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
                p.put("color_line", "");
            } else {
                p.put("like_icon", PATH.getCoverDir() + (comment.liked ? "ic_liked_light.png" : "ic_like_light.png"));
                p.put("all_icon", PATH.getCoverDir() + "ic_more_chap_comment_light.png");
                p.put("publish_icon", PATH.getCoverDir() + "ic_edit_chap_comment_light.png");
                p.put("user_vip_icon", comment.userInfo.vip ? PATH.getCoverDir() + "ic_vip_light.png" : "");
                p.put("color_bg", "");
                p.put("color_txt_num", "");
                p.put("color_txt_all", "");
                p.put("color_txt_nick", "");
                p.put("color_txt_comment", "");
                p.put("color_txt_date", "");
                p.put("color_txt_like", comment.liked ? "" : "");
                p.put("color_txt_publish", "");
                p.put("color_bg_publish", "");
                p.put("color_line", "");
            }
        }
        String html = HtmlTemplate.fill(tpl, p);
        // If encoding fails, the exception is only printed and null is returned.
        try {
            item = new JNIChapterPatchItem("", "", html.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * chapterId is ignored, so every chapter gets the same height.
     */
    private int getCommentHeight(int chapterId) {
        return CPTCommentLayout.getViewHeight();
    }

    // 根据评论内容，获取评论控件
    private CPTCommentLayout createCommentLayout(TalnoRia comment, int total) {
        // Uses the current activity from APP as context; a null comment with total 0 gives the
        // empty state.
        CPTCommentLayout layout = new CPTCommentLayout(getActivity());
        layout.setTalnoRia(comment, total);
        layout.setUserAvatar();
        return layout;
    }

    /* 把章评数据绑定到已有控件 */
    public void bindLayout(int chapterId, CPTCommentLayout layout) {
        // Same choice as createChapterLayout, without the -100 case, applied to an existing view;
        // a null layout is ignored.
        if (layout != null) {
            if (chapterCommentCounts.get(chapterId) == 0
                    || Util.isEmpty(chapterComments.get(chapterId))) {
                layout.setTalnoRia(null, 0);
            } else {
                int commentNum = chapterCommentCounts.get(chapterId);
                layout.setTalnoRia(chapterComments.get(chapterId).get(0), commentNum);
            }
        }
    }

    private Context getActivity() {
        return APP.getCurrActivity();
    }

    // 点赞之类的广播事件回执，更新页面
    public void updateLikeState(Intent intent) {
        if (chapterComments == null) {
            return;
        }
        String circleId = intent.getStringExtra("param_comment_circle_id");
        // Intents without a circle id are ignored.
        if (circleId == null) {
            return;
        }
        int topicId = intent.getIntExtra("param_comment_topic_id", 0);  // 使用这个来识别是哪条评论
        int likeNum = intent.getIntExtra("param_comment_like_num", 0);
        boolean isLiked = intent.getBooleanExtra("param_comment_is_liked", false);
        // 刷新评论页面
        boolean changed = false;
        int size = chapterComments.size();
        // Every cached chapter is scanned. A match needs both topicId and circleId, and a missing
        // topicId extra reads as 0.
        for (int i = 0; i < size; i++) {
            int chapId = chapterComments.keyAt(i);
            for (TalnoRia c : chapterComments.get(chapId)) {
                if (c.topicId == topicId && circleId.equals(c.circleId)) {
                    if (c.liked != isLiked) {
                        c.liked = isLiked;
                        changed = true;
                    }
                    if (c.likeNum != likeNum) {
                        c.likeNum = likeNum;
                        changed = true;
                    }
                }
            }
        }
        // When the broadcast only repeats values that toggleLiked already applied, no refresh is
        // sent.
        if (changed) {
            APP.sendEmptyMessage(411);
        }
    }

    /* 评论 */
    public void addComment(int chapterId, TalnoRia comment) {
        // An unknown chapter goes from 0 to 1. Creating the list also stops canRequestComments
        // from fetching this chapter later.
        int count = chapterCommentCounts.get(chapterId);
        chapterCommentCounts.put(chapterId, ++count);
        List<TalnoRia> comments = chapterComments.get(chapterId);
        if (comments == null) {
            comments = new ArrayList<>();
            chapterComments.put(chapterId, comments);
        }
        // Appended at the end, so the displayed first comment changes only if the list was empty.
        comments.add(comment);
    }

    /* 删除评论 */
    public void removeComment(int chapterId, String topicId) {
        int count = chapterCommentCounts.get(chapterId);
        // The count drops by one, floored at 0, even when no cached comment matches.
        chapterCommentCounts.put(chapterId, Math.max(--count, 0));
        List<TalnoRia> comments = chapterComments.get(chapterId);
        if (comments != null && comments.size() > 0) {
            // The iterator's remove deletes entries during the scan; every comment whose topicId,
            // as a decimal string, equals the argument is removed.
            Iterator<TalnoRia> iter = comments.iterator();
            while (iter.hasNext()) {
                TalnoRia comment = iter.next();
                if (TextUtils.equals(String.valueOf(comment.topicId), topicId)) {
                    iter.remove();
                }
            }
        }
    }

    private String buildChapterHref(String type) {
        return "iReaderChapterComment://" + type;
    }

    // 截取字符串
    private String truncate(CharSequence s, int maxLen) {
        // Cuts to the first maxLen characters with no ellipsis, so 60 characters become 50; + ""
        // converts the subsequence to a String.
        if (s.length() > maxLen) {
            return s.subSequence(0, maxLen) + "";
        } else {
            return s.toString();
        }
    }

    private String getCachedAvatarPath(String url) {
        // The file name is the MD5 of the URL, so one URL always maps to one file.
        File file = new File(PATH.getCacheDir(), MD5.getMD5(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            // On a miss the download starts and the default avatar is returned at once. A finished
            // download sends message 411, and a failure is ignored, so the next miss tries again.
            ZyImageLoader.getInstance().downloadImage(url, file.getAbsolutePath(), new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bitmap, String afterUrl, boolean isImmediately) {
                    APP.sendEmptyMessage(411);
                }

                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {

                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
            return PATH.getCoverDir() + "ic_avatar_default.png";
        }
    }

    // 获取阅读界面当前主题状态
    public static int getReadThemeMode() {
        // Night mode takes precedence over the theme colour.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return THEME_NIGHT;
        } else {
            int color = 0;
            try {
                // Any Throwable while reading the colour leaves 0, which gives the light theme.
                color = ConfigMgr.getInstance().getReadConfig().mRead_Theme.bgColor;
            } catch (Throwable e) {
            }
            // The five listed background values select dark; any other value is light.
            switch (color) {
                case -16777216:
                case -15792363:
                case -14667238:
                case -13496304:
                case -13421773:
                    return THEME_DARK;
                default:
                    return THEME_LIGHT;
            }
        }
    }

    // 判断是否符合拉取章评数据的条件
    private boolean canRequestComments(int chapId, int currChapterId) {
        // 书籍id不存在，略过拉取
        if (TextUtils.isEmpty(bookId)) {
            // Without a book id, no chapter is ever fetched.
            return false;
        }

        // With range 1 and current chapter 10, chapters 6 to 14 qualify and chapter 15 does not.
        if (Math.abs(chapId - currChapterId) > 4 * prefetchRange) {
            return false;
        }
        // A cached list, even an empty one, counts as loaded.
        if (chapterComments.get(chapId) != null) {
            return false;
        }
        if (requestedChapterIds.contains(chapId)) {
            return false;
        }
        return true;
    }
}
