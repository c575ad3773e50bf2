package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.PluginLauncher;

/**
 * 页面跳转入口：网页和插件页在应用内的容器页打开，其他链接（应用 scheme、市场等）交给系统。
 */
public class EntranceRouter {

    public static void openUrl(String url) {
        openUrl(APP.getCurrActivity(), url);
    }

    public static void openUrl(Activity activity, String url) {
        route(activity, url, null, true, -1);
    }

    public static void openUrl(Activity activity, String url, boolean anim) {
        route(activity, url, null, anim, -1);
    }

    /** newActivity 不起作用：每个页面都在自己的容器页中打开 */
    public static void openUrl(Activity activity, String url, boolean anim, boolean newActivity) {
        route(activity, url, null, anim, -1);
    }

    public static void route(Activity activity, String url, boolean anim, boolean newActivity) {
        route(activity, url, null, anim, -1);
    }

    /** 链接（推送、公告里的 url） */
    public static void openLink(Activity activity, String url) {
        route(activity, url, null, true, -1);
    }

    /** 书籍详情页 */
    public static void openDetail(Activity activity, String bookId, boolean anim) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        route(activity, URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL + bookId), null, anim, -1);
    }

    /**
     * 打开网页；external 为 true 时用系统浏览器，否则在应用内打开
     */
    public static void openBrowser(Activity activity, String url, boolean external) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (external) {
            startView(activity, url);
        } else {
            route(activity, url, null, true, -1);
        }
    }

    /**
     * 打开网页；needStartBookShelf 时先打开书架，返回时回到书架（如从推送冷启动）。
     * requestCode 大于 0 时等待结果。
     */
    public static void openWebPage(Activity activity, String url, boolean needStartBookShelf, boolean anim, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (needStartBookShelf && activity != null) {
            Intent shelf = new Intent(activity, ActivityBookShelf.class);
            shelf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(shelf);
        }
        route(activity, url, null, anim, requestCode > 0 ? requestCode : -1);
    }

    /** 网页、插件页进容器页，其他 scheme 交给系统 */
    static void route(Activity activity, String url, Bundle args, boolean anim, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (PluginLauncher.isPluginUrl(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://")) {
            PluginLauncher.open(activity, url, args, requestCode, anim);
        } else {
            startView(activity, url);
        }
    }

    /** 交给系统处理（浏览器、其他应用）；没有能处理的应用时不做任何事 */
    static void startView(Activity activity, String url) {
        Context context = activity != null ? activity : APP.getAppContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // no app can open it
        }
    }
}
