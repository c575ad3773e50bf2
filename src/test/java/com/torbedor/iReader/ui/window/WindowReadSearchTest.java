/*
 * Writes a UTF-8 text book with two chapters and opens it in LayoutCore. The first chapter is a
 * title and 40 filler lines without the search word; the second holds the word twice, once in its
 * title and once in its body. WindowReadSearch runs the search through a Searcher wrapped around
 * that core, and pressing search fills mSearchBaseAdapter with both hits. The test then calls the
 * searcher's gotoNextPage and checks that the position is now in chapter index 1, on the page
 * holding the first hit.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Searching the book's text from the search window, then jumping to a hit. */
@RunWith(RobolectricTestRunner.class)
public class WindowReadSearchTest {

    @Test
    public void searchesTheTextAndJumpsToAHit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File txt = new File(activity.getCacheDir(), "search.txt");
        StringBuilder text = new StringBuilder("第一章 开头\n");
        // The 40 filler lines lack the search word, so every hit comes from the second chapter.
        for (int i = 0; i < 40; i++) {
            text.append("平常的一句话，没有要找的字。\n");
        }
        text.append("第二章 月亮\n今晚的月亮很圆。\n");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        LayoutCore layoutCore = new LayoutCore(null);
        // The test requires openBook to return 0 before it searches.
        assertEquals(0, layoutCore.openBook(txt.getPath(), null));
        Searcher searcher = new Searcher(layoutCore);

        WindowReadSearch window = new WindowReadSearch(activity, searcher);
        window.build(0);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(window);
        EditText input = window.findViewById(R.id.search_edit_id);
        input.setText("月亮");
        window.findViewById(R.id.search_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Two hits: the second chapter's title line and its body line.
        assertEquals(2, window.mSearchBaseAdapter.getCount());
        SearchItem first = (SearchItem) window.mSearchBaseAdapter.getItem(0);
        assertTrue(first.mSearchSummary.contains("月亮"));

        searcher.gotoNextPage();
        // Chapter indexes start at 0 here, so 1 is the second chapter, where both hits lie.
        assertEquals(1, core.getPositionChapIndex(layoutCore.getPosition()));
        assertTrue(layoutCore.isPositionInCurPage(first.mSearchPositionS));
    }
}
