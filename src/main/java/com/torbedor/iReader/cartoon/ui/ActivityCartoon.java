package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import book.BookController;

/**
 * The cartoon reader: the pages of one chapter (extras cartoonId, readingChapterId), one under
 * the other, as the backend serves them, shown from page readingPage (from 1):
 * GET /api/cartoon/pages?cid=&chapter= -> {"code":0,"body":{"pages":[image url]}}.
 * On leaving, the place is kept in the shelf row as "chapter,page"; its chapter list is a tap away.
 */
public class ActivityCartoon extends ActivityBase {

    public static final String URL_PAGES = URL.URL_BASE + "/api/cartoon/pages";

    private ScrollView scroll;
    private LinearLayout pageList;
    private String cartoonId;
    private int chapter;
    /** The page read, from 1: first the one opened at, then the one at the top when leaving. */
    private int page;
    /** Page images still loading: the opened page is scrolled to once all are in. */
    private int loading;
    private boolean placed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scroll = new ScrollView(this);
        pageList = new LinearLayout(this);
        pageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pageList);
        setContentView(scroll);
        cartoonId = getIntent().getStringExtra(CartoonHelper.EXTRA_CARTOON_ID);
        chapter = getIntent().getIntExtra(CartoonHelper.EXTRA_CHAPTER, 1);
        page = getIntent().getIntExtra(CartoonHelper.EXTRA_PAGE, 1);
        TextView chapters = new TextView(this);
        chapters.setText(R.string.read_chap);
        int pad = Util.dipToPixel(this, 12);
        chapters.setPadding(pad, pad, pad, pad);
        chapters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookItem book = shelfBook();
                startActivity(new Intent(ActivityCartoon.this, ActivityCartoonChapters.class)
                        .putExtra(CartoonHelper.EXTRA_CARTOON_ID, cartoonId)
                        .putExtra("bookName", book == null ? "" : book.mName)
                        .putExtra(CartoonHelper.EXTRA_CHAPTER, chapter));
            }
        });
        addContentView(chapters, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type != HttpEvent.EVENT_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    final JSONArray pages = body == null ? null : body.optJSONArray("pages");
                    if (pages == null) {
                        APP.showToast(json.optString("msg"));
                        return;
                    }
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showPages(pages);
                        }
                    });
                } catch (Exception e) {
                    APP.showToast(e.toString());
                }
            }
        });
        channel.request(URL.appendURLParam(URL_PAGES + "?cid=" + cartoonId + "&chapter=" + chapter));
    }

    /** The cartoon's shelf row, where its place is kept; null when it is not on the shelf. */
    private BookItem shelfBook() {
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId), CartoonHelper.BOOK_TYPE_CARTOON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (placed) {
            int top = 0;
            while (top < pageList.getChildCount() - 1 && pageList.getChildAt(top).getBottom() <= scroll.getScrollY()) {
                top++;
            }
            page = top + 1;
        }
        BookItem book = shelfBook();
        if (book != null) {
            book.mReadPosition = chapter + "," + page;
            BookController.saveReadState(book, true);
        }
    }

    private void showPages(JSONArray pages) {
        loading = pages.length();
        pageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (loading > 0) {
                    return;
                }
                View opened = pageList.getChildAt(page - 1);
                if (opened != null) {
                    scroll.scrollTo(0, opened.getTop());
                }
                placed = true;
                pageList.removeOnLayoutChangeListener(this);
            }
        });
        for (int i = 0; i < pages.length(); i++) {
            final ImageView page = new ImageView(this);
            page.setAdjustViewBounds(true);
            pageList.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            String url = pages.optString(i);
            VolleyLoader.getInstance().get(url, FileDownloadConfig.getDownloadFullIconPathHashCode(url), new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    page.setImageBitmap(response.mBitmap);
                    loading--;
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                    loading--;
                }
            });
        }
    }
}
