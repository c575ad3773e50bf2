/*
 * Checks the difference between ordered and plain sends on ActionObservable. Two receivers are
 * registered on the same action, and the first one aborts. An ordered send reaches only the first
 * receiver, and it does so before the main looper is idled. A plain send reaches both receivers,
 * in the order they were registered, once the looper runs.
 */
package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** In-app actions: an ordered send stops at the receiver that aborts it. */
@RunWith(RobolectricTestRunner.class)
public class ActionObservableTest {

    @Test
    public void anAbortedOrderedSendReachesNoLaterReceiver() {
        ActionObservable observable = new ActionObservable(RuntimeEnvironment.getApplication());
        final List<String> got = new ArrayList<>();
        ActionObservable.ActionReceiver first = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add("first");
                // Aborting ends the ordered delivery here, so the second receiver must not add to
                // got during the sendOrdered call.
                abortBroadcastImp();
            }
        };
        ActionObservable.ActionReceiver second = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add("second");
            }
        };
        IntentFilter filter = new IntentFilter("MSG_NOTIFIY_LOGIN_FINISH");
        observable.register(first, filter);
        observable.register(second, filter);
        // The list is checked right after this call with no looper idle in between, so the ordered
        // send is delivered synchronously.
        observable.sendOrdered(new Intent("MSG_NOTIFIY_LOGIN_FINISH"));
        assertEquals(Arrays.asList("first"), got);
        observable.send(new Intent("MSG_NOTIFIY_LOGIN_FINISH"));   // a plain send has no abort
        // The plain send is delivered only when the main looper is idled; before this line got
        // still holds a single "first".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "first", "second"), got);
        // Unregistering both receivers keeps them from catching broadcasts sent by later tests in
        // the same process.
        observable.unregister(first);
        observable.unregister(second);
    }
}
