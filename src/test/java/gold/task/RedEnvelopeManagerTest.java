package gold.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which envelope the read page gets: the detail (30) and chapter-end (31) cash envelopes while
 * they are on, none once taken (within the interval), and none when the server turns them off.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeManagerTest {

    @After
    public void tearDown() {
        RedEnvelopeManager.getInstance().clearRedEnvelopes();
        RedEnvelopesTask.updateCompleteTaskTimeStamp(-101, 0); // the stored completion outlives the test
    }

    @Test
    public void envelopesFollowTheServerAndTheirCompletion() throws Exception {
        RedEnvelopeManager manager = RedEnvelopeManager.getInstance();
        manager.parseRedEnvelopes(new JSONObject("{\"detailFlag\":1,\"detailMsg\":\"d\",\"detailInterval\":60,"
                + "\"endFlag\":1,\"endMsg\":\"e\",\"endInterval\":60,\"url\":\"http://127.0.0.1/w\"}"));
        assertEquals(-101, manager.getRedEnvelopeTask(30).getType());
        assertEquals(-102, manager.getRedEnvelopeTask(31).getType());

        manager.markCompleted();
        assertNull("a taken envelope is not offered again", manager.getRedEnvelopeTask(30));
        assertNull(manager.getRedEnvelopeTask(31));

        manager.parseRedEnvelopes(new JSONObject("{\"detailFlag\":1,\"detailInterval\":60,\"endFlag\":0,\"url\":\"u\"}"));
        assertNull("still within the detail envelope's interval", manager.getRedEnvelopeTask(30));
        assertNull("switched off by the server", manager.getRedEnvelopeTask(31));
    }
}
