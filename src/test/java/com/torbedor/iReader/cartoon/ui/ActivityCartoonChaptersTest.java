package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbedor.iReader.cartoon.CartoonLoader;
import com.torbedor.iReader.cartoon.CartoonPaint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.BackendServer;
import server.TestBackend;

/** Comics: the chapter list of a comic is loaded and shown; a tapped chapter shows its pages. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonChaptersTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheChapterListAndAChapterShowsItsPages() throws Exception {
        TestBackend.start();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoonChapters.class)
                .putExtra("cartoonId", "10001").putExtra("bookName", "山河远行记");
        Activity activity = Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup().get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 30); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list = findList(activity.getWindow().getDecorView());
        }
        assertNotNull(list);
        assertEquals(30, list.getAdapter().getCount());
        CartoonPaint third = (CartoonPaint) list.getAdapter().getItem(2);
        assertEquals(3, third.mPaintId);

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the chapter is opened", open);
        assertEquals(ActivityCartoon.class.getName(), open.getComponent().getClassName());
        assertEquals("10001", open.getStringExtra("cartoonId"));
        assertEquals(3, open.getIntExtra("readingChapterId", -1));

        Activity reader = Robolectric.buildActivity(ActivityCartoon.class, open).setup().get();
        ViewGroup pages = null;
        for (int i = 0; i < 100 && (pages == null || pages.getChildCount() == 0
                || ((ImageView) pages.getChildAt(pages.getChildCount() - 1)).getDrawable() == null); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
            pages = (ViewGroup) pages.getChildAt(0);
        }
        assertEquals(12, pages.getChildCount());                  // one page per line of chapter 3
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertNotNull(((ImageView) pages.getChildAt(i)).getDrawable());
        }
    }
}
