package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/** Entries of the cartoon screens: a chapter, the download page, bookmark positions. */
public class AppInitHelper {

    public static final String URL_DOWNLOAD_PAGE = URL.URL_BASE + "/cartoon/download";

    /** Opens the cartoon at the chapter and page (it is put on the shelf there first). */
    public static void openChapter(int cartoonId, int paintId, int page) {
        CartoonHelper.insert(String.valueOf(cartoonId), paintId, page);
        CartoonHelper.openCartoon(cartoonId, paintId, page, -1);
    }

    /** The page that downloads chapters of the cartoon for reading offline. */
    public static void openDownloadPage(String cartoonId, String from, int chapter) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("from_page", from);
        PluginRely.startActivityOrFragment(activity,
                URL_DOWNLOAD_PAGE + "?cid=" + cartoonId + "&chapter=" + chapter, args);
    }

    /** {chapter, page} of a bookmark's position ("chapter,page"). */
    public static int[] getPaintPosition(String position) {
        return CartoonHelper.parsePosition(position);
    }
}
