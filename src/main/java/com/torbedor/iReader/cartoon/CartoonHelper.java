package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Cartoon (comic) books: how they are told apart on the shelf, their read position
 * ("chapter,page"), the chapter sort order and opening them.
 */
public class CartoonHelper {

    /** Book type of a cartoon on the shelf. */
    public static final int BOOK_TYPE_CARTOON = 28;
    /** Catalog (resource) type the server gives cartoons. */
    public static final int CATALOG_TYPE_CARTOON = 2;

    public static final String EXTRA_CARTOON_ID = "cartoonId";
    public static final String EXTRA_CHAPTER = "readingChapterId";
    public static final String EXTRA_PAGE = "readingPage";

    private static final String KEY_SORT_REVERSED = "cartoon_sort_reversed_";

    private CartoonHelper() {
    }

    /** Cartoons are marked on the shelf by their download size. */
    public static boolean isCartoon(int downTotalSize) {
        return downTotalSize == BookItem.CARTOON_DOWN_SIZE;
    }

    public static boolean isCartoonType(int catalogType) {
        return catalogType == CATALOG_TYPE_CARTOON;
    }

    /** Whether a shelf item of this resource type is a cartoon. */
    public static boolean getFlag(int resourceType) {
        return isCartoonType(resourceType);
    }

    /**
     * Whether the cartoon info (the JSON text kept with the shelf item) marks a limited-time
     * cartoon.
     */
    public static boolean isLimit(Object cartoonInfo) {
        if (!(cartoonInfo instanceof String) || TextUtils.isEmpty((String) cartoonInfo)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject((String) cartoonInfo);
            return json.optBoolean("limit", false) || json.optInt("limit", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** {chapter, page} of a "chapter,page" read position; {1, 1} when there is none. */
    public static int[] parsePosition(String readPosition) {
        int[] xy = new int[]{1, 1};
        if (TextUtils.isEmpty(readPosition)) {
            return xy;
        }
        String[] parts = readPosition.split("[,:_]");
        for (int i = 0; i < parts.length && i < 2; i++) {
            try {
                xy[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                // keeps the default
            }
        }
        return xy;
    }

    /** Puts the cartoon on the shelf, at chapter and page, unless it is there already. */
    public static void insert(String cartoonId, int chapter, int page) {
        int bookId;
        try {
            bookId = Integer.parseInt(cartoonId);
        } catch (NumberFormatException e) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        if (db.queryBookID(bookId, BOOK_TYPE_CARTOON) != null) {
            return;
        }
        BookItem book = new BookItem();
        book.mBookID = bookId;
        book.mName = "";
        // A cartoon has no file: the path only has to be unique.
        book.mFile = UUID.randomUUID().toString();
        book.mType = BOOK_TYPE_CARTOON;
        book.mDownTotalSize = BookItem.CARTOON_DOWN_SIZE;
        book.mReadPosition = chapter + "," + page;
        db.insertBook(book);
    }

    /** Opens the cartoon reader at chapter and page, for a result with requestCode. */
    public static void openCartoon(int bookId, int chapter, int page, int requestCode) {
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, ActivityCartoon.class);
        intent.putExtra(EXTRA_CARTOON_ID, String.valueOf(bookId));
        intent.putExtra(EXTRA_CHAPTER, chapter);
        intent.putExtra(EXTRA_PAGE, page);
        // a chapter picked in the reader's chapter list takes the place of the reader under it
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a local file as a cartoon if it is one. Local cartoon packages are not read here, so
     * the file is left to the ordinary reader.
     */
    public static boolean openCartoon(String filePath) {
        return false;
    }

    public static boolean isSortReversed(String cartoonId) {
        return SPHelperTemp.getInstance().getBoolean(KEY_SORT_REVERSED + cartoonId, false);
    }

    public static void setSortReversed(String cartoonId, boolean reversed) {
        SPHelperTemp.getInstance().setBoolean(KEY_SORT_REVERSED + cartoonId, reversed);
    }
}
