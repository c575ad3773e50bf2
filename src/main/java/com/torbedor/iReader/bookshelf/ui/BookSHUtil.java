package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Small helpers of the bookshelf screen: the sort mode, the ad slot of the grid and detaching
 * the views that float over the shelf.
 */
public class BookSHUtil {

    /** Shelf sort mode that orders books by last read time. */
    public static final int SORT_MODE_TIME = 3;
    /** Grid position of the ad (exclusive list) slot. */
    public static final int AD_POSITION = 5;

    /**
     * False while the open-book animation of the last opened book has not finished; the close
     * animation only runs when it is true.
     */
    public static boolean openAnimReady = true;

    private BookSHUtil() {
    }

    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == SORT_MODE_TIME;
    }

    public static boolean isAdPosition(int position) {
        return position == AD_POSITION;
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void removeView(View view) {
        removeFromParent(view);
    }

    /** Frees the open-book animation view: it is taken off the screen. */
    public static void release(View openBookView) {
        if (openBookView == null) {
            return;
        }
        openBookView.clearAnimation();
        removeFromParent(openBookView);
    }

    /** Puts a folder layout back to its resting state after its open or close animation. */
    public static void resetFolderLayout(View folderLayout) {
        if (folderLayout == null) {
            return;
        }
        folderLayout.clearAnimation();
        folderLayout.setAlpha(1f);
        folderLayout.setScaleX(1f);
        folderLayout.setScaleY(1f);
        folderLayout.setTranslationX(0f);
        folderLayout.setTranslationY(0f);
    }
}
