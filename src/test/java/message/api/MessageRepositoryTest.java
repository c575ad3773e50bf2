/*
 * Runs MessageRepository against the local BackendServer under Robolectric, restarting the backend
 * with cleared state before each test. Answers arrive through a ResponseCallback that stores
 * either the result or the error in one AtomicReference, which the test then polls. One test earns
 * coins through the sign-in endpoint so that the coin group holds one unread message, then loads
 * all groups and that group's first page. The other stops the backend and expects a
 * NetworkErrorException.
 */
package message.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.os.Looper;

import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;

import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.TestBackend;

/** The message list: the groups and a group's page load from the backend and are parsed. */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {
    /**
     * The backend base URL, read once the backend port is fixed and used to build the sign-in
     * request.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // The reset happens before the start, so users and groups left by an earlier test cannot
        // change the counts below.
        TestBackend.startFresh();
        base = URL.URL_BASE;
        WelcomeActivityTest.launchAndAgree();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Polls up to 300 times, idling the main looper by 50 ms and then sleeping 50 ms each round,
     * so about 15 s at most; idling lets tasks posted to the main thread run. An Exception stored
     * by onError is rethrown, a null after the wait fails the assertion, and anything else is
     * taken to be the ApiResult and its body is returned.
     */
    private static MsgBody await(AtomicReference<Object> result) throws Exception {
        for (int i = 0; i < 300 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        assertNotNull("the backend answered", result.get());
        return ((ApiResult<MsgBody>) result.get()).body;
    }

    /**
     * Both callback paths write to the same slot, and await tells them apart by type.
     */
    private static ResponseCallback<ApiResult<MsgBody>> into(AtomicReference<Object> result) {
        return new ResponseCallback<ApiResult<MsgBody>>() {
            @Override
            public void onError(Exception e) {
                result.set(e);
            }

            @Override
            public void onComplete(ApiResult<MsgBody> r) {
                result.set(r);
            }
        };
    }

    @Test
    public void groupsAndAGroupsPageLoad() throws Exception {
        // The daily sign-in (as the app's signed-in account) earns coins, which leaves an unread message in the coin group.
        LoginActivityTest.signIn("13600136000");
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.appendURLParamNoSign(base + "/api/gold/sign")).openConnection();
        // Reading the whole body waits for the sign-in to finish, so the coin message exists
        // before the groups are fetched.
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }

        AtomicReference<Object> groups = new AtomicReference<>();
        new MessageRepository().fetchGroups("1", into(groups));
        MsgBody body = await(groups);
        // The fresh backend answers with three groups; the coin group is found by its type "gold"
        // rather than by its position.
        assertEquals(3, body.getMsgList().size());
        MsgItemData gold = null;
        for (MsgItemData g : body.getMsgList()) {
            if ("gold".equals(g.getType())) {
                gold = g;
            }
        }
        assertNotNull(gold);
        assertEquals(0, gold.getIsRead());
        assertTrue(gold.getContent().startsWith("获得金币"));

        AtomicReference<Object> page = new AtomicReference<>();
        // An empty last id asks for the first page of the group.
        new MessageRepository().fetchGroupMessages("1", "gold", "", into(page));
        MsgBody list = await(page);
        assertEquals(1, list.getMsgList().size());
        assertEquals("每日签到", list.getMsgList().get(0).getContent());
        // The single message comes back with an empty lastId cursor.
        assertEquals("", list.getLastId());
    }

    @Test
    public void anUnreachableBackendIsANetworkError() throws Exception {
        // The backend is stopped before the request is made, so the connection cannot reach it.
        BackendServer.stop();
        AtomicReference<Object> page = new AtomicReference<>();
        new MessageRepository().fetchGroupMessages("1", "gold", "", into(page));
        // Same polling as await, written inline because await would rethrow the stored exception
        // instead of letting its type be checked.
        for (int i = 0; i < 300 && page.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The assertion message is whatever was stored, so a wrong exception or an unexpected
        // result shows up in the failure.
        assertTrue(String.valueOf(page.get()), page.get() instanceof NetworkErrorException);
    }
}
