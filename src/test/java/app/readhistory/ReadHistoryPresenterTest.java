/*
 * Seeds two history records through HistoryManager and waits until the database holds both for the
 * current user. It then opens the read-history page through PluginRely, and builds the container
 * activity from the intent that call started. The list is found by walking the window's view tree.
 * It is polled until its adapter reaches the expected row count, because records are written and
 * loaded off the test thread. A long press on the first row followed by the delete view must leave
 * one row on screen and one database record.
 */
package app.readhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.activity.ActivityContainer;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import history.HistoryManager;
import history.ReadHistoryDb;
import historydata.HistoryRecord;
import model.ReadHistoryItem;

/** Read history: the books opened are listed newest first, and a long press then delete removes one. */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryPresenterTest {

    /**
     * Builds a record whose file path comes from the name, so "older" gives
     * "/sdcard/books/older.txt". The time sets the list order, so the record with time 2000 is
     * expected in row 0 and the one with 1000 in row 1.
     */
    private static HistoryRecord opened(String name, long time) {
        HistoryRecord record = new HistoryRecord();
        record.name = name;
        record.filePath = "/sdcard/books/" + name + ".txt";
        record.time = time;
        return record;
    }

    /**
     * Polls up to 100 times. Each round sleeps 20 ms on the test thread and then runs the main
     * looper 50 ms ahead, so both background loading and posted UI work advance. It stops once the
     * list found has the wanted row count. If no round matches, it still returns the last list
     * found, which may be null or hold another count, and the caller's asserts then report it.
     */
    private static ListView listOf(Activity activity, int rows) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list = findList(activity.getWindow().getDecorView());
            if (list != null && list.getAdapter().getCount() == rows) {
                break;
            }
        }
        return list;
    }

    /**
     * Depth-first search in child order that returns the first ListView it reaches, or null when
     * the tree holds none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsOpenedBooksNewestFirstAndRemovesOne() throws Exception {
        // a new process: no history database of an earlier test's app (its reader adds the books it opens)
        org.robolectric.util.ReflectionHelpers.setStaticField(ReadHistoryDb.class, "sHelper", null);
        String user = Account.getInstance().getUserName();
        HistoryManager.getInstance().addHistory(opened("older", 1000L));
        HistoryManager.getInstance().addHistory(opened("newer", 2000L));
        // Waits up to about two seconds (100 rounds of 20 ms) for both records to show up in the
        // user's query, since addHistory may return before they are stored.
        for (int i = 0; i < 100 && ReadHistoryDb.getInstance().queryByUser(user).size() < 2; i++) {
            Thread.sleep(20);
        }

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        PluginRely.startActivityOrFragment(shelf, "page://main/ReadHistoryFragment", new Bundle());
        // Under Robolectric the start is only recorded on the shelf activity, so the container
        // activity is built from that recorded intent by hand.
        Intent page = shadowOf(shelf).getNextStartedActivity();
        assertNotNull(page);
        Activity container = Robolectric.buildActivity(ActivityContainer.class, page).setup().get();

        ListView list = listOf(container, 2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newer", ((ReadHistoryItem) list.getAdapter().getItem(0)).name);
        assertEquals("older", ((ReadHistoryItem) list.getAdapter().getItem(1)).name);

        list.performItemClick(list, 0, 0);
        // The long press on row 0, the newest entry "newer", selects it for the delete view
        // clicked next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        container.findViewById(R.id.delete_view).performClick();
        list = listOf(container, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("older", ((ReadHistoryItem) list.getAdapter().getItem(0)).name);
        // Checks that the delete reached the database for this user, not only the adapter.
        assertEquals(1, ReadHistoryDb.getInstance().queryByUser(user).size());
    }
}
