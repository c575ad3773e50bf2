package app.redenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gold.task.RedEnvelopeManager;
import redenvelope.RedEnvelopeTask;

import server.TestBackend;

/**
 * Red envelopes: the task load brings the detail page's cash envelope; a coin envelope's award is
 * credited by the backend (the detail page's completeRedEnvelopeTask), and the envelope dialog
 * shows the coins and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeDialogTest {

    @After
    public void tearDown() {
        server.BackendServer.stop();
    }

    @Test
    public void envelopesOpenAndCredit() throws Exception {
        TestBackend.startFresh();
        LoginActivityTest.signIn("13500135000"); // a guest earns nothing

        ReadTaskManager.getInstance().loadTasks(null, false, "read_page", 1001);
        RedEnvelopeTask cash = null;
        for (int i = 0; i < 100 && cash == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            cash = (RedEnvelopeTask) RedEnvelopeManager.getInstance().getRedEnvelopeTask(30);
        }
        assertNotNull("the detail page's cash envelope comes with the tasks", cash);
        assertEquals(-101, cash.getType());
        assertEquals("作者送你一个现金红包", cash.getShowName());
        assertTrue(cash.getWithdrawUrl().endsWith("/page/welfare"));

        RedEnvelopesTask coinEnvelope = new RedEnvelopesTask();
        coinEnvelope.setType(30);
        coinEnvelope.remainCount = 1;
        coinEnvelope.createAward();
        final TaskResponseBean[] credited = new TaskResponseBean[1];
        PluginRely.notifyComplete(coinEnvelope.getTaskAward(), new ITaskUploadListener() {
            public void onUploadFinish(TaskResponseBean bean) { credited[0] = bean; }
            public void onFail(int code, String msg) { }
        }, "99");
        for (int i = 0; i < 100 && credited[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the envelope's award is credited", credited[0]);
        assertEquals(10, credited[0].coin);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedEnvelopeDialog dialog = new RedEnvelopeDialog(activity, String.valueOf(credited[0].coin));
        dialog.setPageInfo("阅读页", "作者红包");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", dialog.goldNumView.getText().toString());
        dialog.videoButton.performClick(); // no reward video to show: the envelope stays open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        Thread.sleep(600); // past the quick-click guard (wall clock)
        dialog.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
