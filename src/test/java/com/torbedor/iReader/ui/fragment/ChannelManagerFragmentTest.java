/*
 * Drives the channel editor inside an ActivityContainer against a freshly started test backend,
 * then checks the edited order in three places: the editor's grids, ChannelManager's "my" list and
 * the library's ViewPager adapter. Taps, drags and backend replies post work to Robolectric's
 * paused main looper, so each gesture is followed by idle(), which advances virtual time by a
 * fixed span. The saved order is kept through SPHelper under SAVED, so the test clears it before
 * it starts and again afterwards. restartChannelManager drops the ChannelManager singleton so the
 * next getInstance reads the saved order and the backend again.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.torbedor.iReader.ui.adapter.ChannelPagerAdapter;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.TestBackend;

/** The channel editor (page://main/ChannelManagerFragment): add, remove and drag channels; the library shows the new order, which outlives a restart. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerFragmentTest {
    /**
     * Preference key holding the saved channel order; the test reads it to tell whether the editor
     * has saved yet.
     */
    private static final String SAVED = "sp_key_channel_save_data";

    @Before
    public void startServer() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopServer() {
        SPHelper.getInstance().setString(SAVED, ""); // SPHelper outlives the test
        server.BackendServer.stop();
        System.clearProperty("ireader.server.url");
    }

    @Test
    public void addRemoveAndDragReorderTheLibraryAndComeBackAfterRestart() throws Exception {
        // Both preferences are emptied before the library opens, so the manager starts from the
        // backend's five default channels checked just below.
        SPHelper.getInstance().setString(SAVED, "");
        SPHelper.getInstance().setString("sp_key_channel_user_prefer", "");
        // The library stays open behind the editor, so its ViewPager adapter can be checked for
        // the new order once the editor closes.
        ActivityBookShelf shelf = BookLibraryFragmentTest.openLibrary();
        // Rebuilds the singleton after the preferences were cleared, so the default order is read
        // afresh rather than whatever an earlier test left in memory.
        restartChannelManager();
        assertEquals(List.of("recommend", "boy", "girl", "publish", "welfare"), myIds());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityContainer.class)
                .putExtra("url", "page://main/ChannelManagerFragment");
        // setup() runs create, start and resume and makes the activity visible, so the fragment
        // named by the url extra is laid out and its grids have child views to tap.
        ActivityContainer activity = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        idle(100);
        GridView mine = activity.findViewById(R.id.grid_my_channel);
        GridView more = activity.findViewById(R.id.grid_add_channel);

        tap(more, 0); // "free" moves up
        activity.findViewById(R.id.tv_edit).performClick();
        tap(mine, 2); // in edit mode "girl" moves down
        // Worked through: after the first tap the "my" grid is recommend, boy, girl, publish,
        // welfare, free; taking out index 2 leaves the list asserted here, and "girl" lands after
        // "rank" in the other grid.
        assertEquals(List.of("recommend", "boy", "publish", "welfare", "free"), ids(mine));
        assertEquals(List.of("rank", "girl"), ids(more));

        // drag "free" onto "boy", whose page the library holds: long press, move, lift
        View from = mine.getChildAt(4), to = mine.getChildAt(1);
        // Touch coordinates are each cell's centre within the grid, read from the cells captured
        // before the drag changes the layout.
        touch(mine, MotionEvent.ACTION_DOWN, from);
        // Holding the finger down for 800 ms of virtual time is longer than the platform's
        // long-press timeout, and the long press is what starts the drag.
        idle(800);
        touch(mine, MotionEvent.ACTION_MOVE, to);
        touch(mine, MotionEvent.ACTION_UP, to);
        idle(100);
        List<String> edited = List.of("recommend", "free", "boy", "publish", "welfare");
        // Dropping index 4 on index 1 takes "free" from the end and inserts it at 1, so boy,
        // publish and welfare each shift one place right.
        assertEquals(edited, ids(mine));

        activity.onBackPressed(); // leaves edit mode
        // Leaving edit mode alone writes nothing: the saved key is still empty at this point.
        assertTrue(SPHelper.getInstance().getString(SAVED, "").isEmpty());
        activity.onBackPressed(); // saves and closes
        idle(100);
        assertTrue(activity.isFinishing());
        // Once the editor closes, the manager's in-memory "my" list already holds the edited
        // order.
        assertEquals(edited, myIds());
        ViewPager pages = shelf.findViewById(R.id.channel_viewpager);
        List<String> shown = new ArrayList<>();
        for (Channel c : ((ChannelPagerAdapter) pages.getAdapter()).getChannels()) shown.add(c.id);
        assertEquals("the library shows the new order", edited, shown);
        // A new manager built from scratch can only produce this order by reading what the editor
        // saved.
        restartChannelManager();
        assertEquals("the saved order comes back after a restart", edited, myIds());
    }

    /**
     * Clears the private static sInstance by reflection, so getInstance builds a new manager. It
     * then waits up to 100 rounds, each a 30 ms wall-clock sleep plus 10 ms of looper time, for
     * the refresh to end. The sleep gives the backend call real time, and the idle runs what it
     * posts back to the main looper.
     */
    static void restartChannelManager() throws Exception {
        java.lang.reflect.Field instance = ChannelManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChannelManager manager = ChannelManager.getInstance();
        for (int i = 0; i < 100 && manager.isRefreshing(); i++) {
            Thread.sleep(30);
            idle(10);
        }
        assertFalse("the backend answered", manager.isRefreshing());
    }

    /**
     * Ids of the manager's KEY_MY list in order; the loop throws if the map has no entry under
     * that key.
     */
    static List<String> myIds() {
        List<String> ids = new ArrayList<>();
        for (Channel c : ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY)) ids.add(c.id);
        return ids;
    }

    /**
     * Reads items through the adapter positions rather than child views, so every item counts even
     * if it is not laid out.
     */
    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) ids.add(((Channel) grid.getItemAtPosition(i)).id);
        return ids;
    }

    private static void tap(GridView grid, int position) {
        // Clears the last-click time Util keeps, so back-to-back taps are not taken as one.
        Util.resetLastClickTime();
        // The position doubles as the item id passed to the click listener.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(700); // 400 ms move animation, then the lists change
    }

    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // Worked example: a cell with left 200 and width 100 is hit at x 250. Down time and event
        // time are equal because each call sends a single event.
        MotionEvent event = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long ms) {
        // Advances the paused main looper by this much virtual time, running every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
