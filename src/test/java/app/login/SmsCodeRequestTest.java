/*
 * Checks SMS code requests and phone sign-in against a test backend that is started before each
 * test and stopped after it. Two requests for the same number and type are sent one after the
 * other through a single shared listener: the first must succeed with a positive wait, and the
 * second must be refused with the backend's too-frequent message. A phone sign-in with a code
 * other than the one sent must then fail with the wrong-or-expired message.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.LoginType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.TestBackend;

/** SMS codes: a second request within the interval is refused, and a wrong code does not sign in. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeRequestTest {

    @Before
    public void startBackend() throws Exception {
        TestBackend.startFresh();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void repeatedRequestIsRefusedAndWrongCodeFails() throws Exception {
        // The queue holds both SMS results. Each entry is {success, code, msg, remains}, which is
        // why the checks read indexes 0, 2 and 3.
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(2);
        SmsCodeListener listener = new SmsCodeListener() {
            @Override public void onStart() { }
            @Override public void onResult(boolean success, int code, String msg, int sendType, int remains) {
                results.add(new Object[]{success, code, msg, remains});
            }
        };
        SmsCodeRequest first = new SmsCodeRequest();
        first.setListener(listener);
        first.requestCode("13700137000", SmsCodeRequest.TYPE_SMS, SmsCodeRequest.SmsRequestKeys.typeCode1);
        // poll returns null after five seconds with no result, and sent[0] then throws instead of
        // reporting a clean failure.
        Object[] sent = results.poll(5, TimeUnit.SECONDS);
        assertTrue((Boolean) sent[0]);
        assertTrue("the wait before the next code", (Integer) sent[3] > 0);

        // A new request object is used, so the refusal comes from the backend and not from state
        // held in the first request.
        SmsCodeRequest again = new SmsCodeRequest();
        again.setListener(listener);
        again.requestCode("13700137000", SmsCodeRequest.TYPE_SMS, SmsCodeRequest.SmsRequestKeys.typeCode1);
        Object[] refused = results.poll(5, TimeUnit.SECONDS);
        assertFalse((Boolean) refused[0]);
        assertEquals("发送太频繁，请稍后再试", refused[2]);

        final BlockingQueue<Object[]> login = new ArrayBlockingQueue<>(1);
        LoginRequest request = new LoginRequest();
        request.setListener(new LocationUtils() {
            @Override public void onStart() { }
            @Override public void onResult(boolean success, String json, int code, String msg, String userId, boolean t, boolean e) {
                login.add(new Object[]{success, msg});
            }
        });
        // A made-up code is sent for the number that has just been sent a real one, so the failure
        // comes from checking the code, not from an unknown number.
        request.login(LoginType.Phone, "13700137000", "000000x", null);
        Object[] failed = login.poll(5, TimeUnit.SECONDS);
        assertFalse((Boolean) failed[0]);
        assertEquals("验证码错误或已过期", failed[1]);
    }
}
