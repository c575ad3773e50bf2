/*
 * Shows a bottom panel over a dimmed backdrop and fills it with the books the server returns for
 * one video. The constructor builds the views and starts the request at once. The HTTP listener
 * parses the reply and posts the row building to the main looper. Each row opens the book's
 * details when its name is tapped. Its shelf button carries the book id as a tag, so
 * onAddShelfFinish and onResume can find it later and refresh its label from the shelf.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom panel over a video page listing the books the video comes from:
 * GET {URL_BASE}/api/video/books?id=VIDEO -> {"code":0,"body":{"books":[{"bookId","name","author"}]}}.
 * Each book can be put on the shelf; the page is told with message 920006 (arg1 = book id),
 * which comes back as onAddShelfFinish. A tap above the panel closes it.
 */
public class WindowVideoRecBookList extends AbsWindow {

    private final int videoId;
    private final LinearLayout panel;
    private final LinearLayout listLayout;
    /**
     * Bound to the main looper so rows are built on the UI thread, whatever thread the HTTP
     * callback runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WindowVideoRecBookList(Activity activity, int videoId) {
        super(activity);
        this.videoId = videoId;
        setBackgroundColor(0x80000000);
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), Color.WHITE));
        int padding = Util.dipToPixel2(16);
        panel.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("视频原著");
        title.setTextSize(17);
        title.setTextColor(0xff222222);
        panel.addView(title);
        ScrollView scrollView = new ScrollView(activity);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        panel.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(280)));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the panel to the bottom; the rest of the window shows the backdrop.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(panel, lp);
        // Starting the load in the constructor means the list fills without any further call.
        load();
    }

    @Override
    protected boolean contains(float x, float y) {
        // Only the vertical position counts: anything at or below the panel's top edge is inside,
        // so only a tap above the panel falls outside.
        return y >= panel.getTop();
    }

    private void load() {
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only string events are parsed; every other event type is ignored.
                if (type != HttpEvent.EVENT_STRING) return;
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    // A code other than 0, or a missing code read as -1, leaves body null so
                    // nothing is shown; a malformed reply ends in the catch and leaves the list as
                    // it was.
                    JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                    final JSONArray books = body == null ? null : body.optJSONArray("books");
                    if (books != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                show(books);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        });
        http.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/video/books?id=" + videoId));
    }

    private void show(JSONArray books) {
        // Clears earlier rows so a second response would not duplicate them.
        listLayout.removeAllViews();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.optJSONObject(i);
            // Entries that are not objects, or that have no positive bookId, are skipped; a
            // missing bookId reads as 0.
            if (book == null || book.optInt("bookId") <= 0) continue;
            listLayout.addView(createRow(book.optInt("bookId"), book.optString("name"), book.optString("author")));
        }
    }

    private View createRow(final int bookId, String name, String author) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, Util.dipToPixel2(10), 0, Util.dipToPixel2(10));
        TextView nameView = new TextView(getContext());
        // Shows the name alone when the author is empty, otherwise the name and the author joined
        // by a middle dot.
        nameView.setText(author == null || author.isEmpty() ? name : name + " · " + author);
        nameView.setTextSize(15);
        nameView.setTextColor(0xff333333);
        row.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginRely.openBookDetail(String.valueOf(bookId));
            }
        });
        final TextView addView = new TextView(getContext());
        addView.setTextSize(13);
        // The tag is the key onAddShelfFinish looks up with findViewWithTag; it is a boxed
        // Integer, so a lookup only matches when it is also given an Integer.
        addView.setTag(bookId);
        bindAddState(addView, PluginRely.isExistInBookshelf(bookId));
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A book already on the shelf makes the button do nothing.
                if (PluginRely.isExistInBookshelf(bookId)) return;
                PluginRely.addToBookShelf(bookId);
                // The message depends on the shelf state read right after the add: 920006 if the
                // book is now on the shelf, 920007 otherwise, with the book id as arg1 in both
                // cases.
                APP.sendMessage(PluginRely.isExistInBookshelf(bookId) ? 920006 : 920007, bookId, 0);
            }
        });
        row.addView(addView);
        return row;
    }

    private static void bindAddState(TextView view, boolean inShelf) {
        view.setText(inShelf ? "已在书架" : "加入书架");
        view.setTextColor(inShelf ? 0xff999999 : 0xffe8544d);
    }

    /** The page finished adding bookId to the shelf (or failed). */
    public void onAddShelfFinish(int bookId) {
        // Finds the shelf button by its tag and rereads the shelf rather than assuming success, so
        // a failed add keeps the add label showing.
        View view = listLayout.findViewWithTag(bookId);
        if (view instanceof TextView) {
            bindAddState((TextView) view, PluginRely.isExistInBookshelf(bookId));
        }
    }

    /** Back on the page: books may have been put on the shelf elsewhere. */
    public void onResume() {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View row = listLayout.getChildAt(i);
            // Relies on the row layout built by createRow: the shelf button is the second child,
            // and its Integer tag is checked before it is used.
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildCount() > 1) {
                View add = ((LinearLayout) row).getChildAt(1);
                if (add.getTag() instanceof Integer) {
                    bindAddState((TextView) add, PluginRely.isExistInBookshelf((Integer) add.getTag()));
                }
            }
        }
    }
}
