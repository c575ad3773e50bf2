package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReader.ui.activity.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The bottom tabs of the main screen: a tap on each tab shows that tab's fragment and hides the last one. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    @Test
    public void tappingEachTabShowsItsFragment() throws Exception {
        ActivityUtil.agreePrivacy();
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainTabFragment tabs = shelf.mainTabFragment;
        assertEquals(MainTabConfig.TAB_COUNT, shelf.rootLayout.getTabCount());

        Class<?>[] expected = new Class<?>[MainTabConfig.TAB_COUNT];
        expected[MainTabConfig.TYPE_SHELF] = BKShelfContainerFragment.class;
        expected[MainTabConfig.TYPE_BOOKSTORE] = BookLibraryFragment.class;
        expected[MainTabConfig.TYPE_WELFARE] = WebFragment.class;
        expected[MainTabConfig.TYPE_DISCOVER] = WebFragment.class;
        expected[MainTabConfig.TYPE_MINE] = MineFragment.class;

        BaseFragment previous = null;
        for (int i = MainTabConfig.TAB_COUNT - 1; i >= 0; i--) {
            Thread.sleep(550); // taps closer than 500 ms (wall clock) are taken as one
            shelf.rootLayout.getTabAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            BaseFragment shown = tabs.getCurrentFragment();
            assertNotNull("tab " + i, shown);
            assertEquals("tab " + i, expected[i], shown.getClass());
            assertEquals(i, MainTabConfig.currentIndex);
            assertTrue("tab " + i + " view is shown", shown.getView().isShown());
            if (previous != null && previous != shown) {
                assertEquals("the last tab is hidden", View.GONE, previous.getView().getVisibility());
            }
            previous = shown;
        }
    }
}
