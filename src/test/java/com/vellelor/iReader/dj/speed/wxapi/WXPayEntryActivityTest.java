/*
 * Checks how WXPayEntryActivity handles a cancelled payment. A receiver on the application listens
 * for both the fail and the OK pay actions, and a PayResp with ERR_USER_CANCEL is delivered
 * through fromWeChat. The test expects exactly one fail broadcast whose JSON extra contains -9000,
 * and the activity to finish. fromWeChat is package-private and is also used by the WeChat sign-in
 * test.
 */
package com.vellelor.iReader.dj.speed.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pay result screen: WeChat's unpaid answer is broadcast as a failed payment, then it closes. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat sends back with a response (token, package and checksum as the SDK checks them). */
    static Intent fromWeChat(Class<?> target, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras that the receiving activity reads
        // back.
        resp.toBundle(extras);
        // One value feeds both the version extra and the checksum, so the two agree.
        int sdk = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), target).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"));
    }

    @Test
    public void unpaidAnswerIsBroadcastAsFailure() throws Exception {
        final List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
        // Listening for the OK action too lets the count below catch a wrong broadcast, not only a
        // missing one.
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
        RuntimeEnvironment.getApplication().registerReceiver(receiver, filter);

        PayResp unpaid = new PayResp();
        unpaid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, unpaid)).setup().get();
        // Broadcasts reach the receiver through the main looper, so it must run before got is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the screen closes after the answer", activity.isFinishing());
        assertEquals(1, got.size());
        assertEquals("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL", got.get(0).getAction());
        String json = got.get(0).getStringExtra("KEY_PAY_RESULT_JSON");
        System.out.println("[pay] " + json);
        // The JSON is passed as the assertion message, so a failure shows what was sent.
        assertTrue(json, json.contains("-9000"));
    }
}
