/*
 * Drives the no-ad time dialog through MainModule's binder, the way the ad module asks for it. The
 * test builds a request Bundle with the command, the dialog type, the minutes one video adds and
 * the remaining time, and transacts it with a callback that collects each reply's ID_KEY. It then
 * finds the dialog's content view and taps the reward button, which must leave the dialog open,
 * count the click in SPHelperTemp and send no reply. Last it taps close, which must send exactly
 * one reply with ID 0 and dismiss the dialog.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.driver.main.MainModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The no-ad time dialog the ad module opens through the main module: it shows the time left and
 * offers a reward video; a reward tap plays it and keeps the dialog open, closing answers ID 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ExemptAdDialogTest {

    @Test
    public void offersRewardVideoAndClosesWithReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity becomes the app's current one before the request, and the dialog is opened
        // while it is current.
        APP.setCurrActivity(activity);
        Bundle request = new Bundle();
        request.putString("transact_command", "command_show_exempt_ad_dialog");
        request.putString("DIALOG_TYPE", "DIALOG_TYPE_EXEMPT_AD");
        request.putString(ExemptReadTimeDialog.SINGLE_ADD_TIME_KEY, "30");
        // The remaining exempt time is given in milliseconds: 10 × 60 × 1000 = 600,000 ms, which
        // is ten minutes.
        request.putLong(ExemptAdDialog.DIALOG_REMAIN_EXEMPT_AD_TIME_KEY, 10 * 60 * 1000L);
        final List<Integer> replies = new ArrayList<>();
        // transact returns its own result Bundle at once. The lambda runs for each reply and
        // records its ID_KEY, or -1 if a reply carries none.
        Bundle out = new MainModule().getBinder().transact(request, (reply, objects) -> replies.add(reply.getInt("ID_KEY", -1)));
        // The dialog is shown from posted work, so the looper must run before ShadowDialog can
        // return it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(out.getBoolean("result"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view is the first child of the window's android.R.id.content frame.
        ExemptReadTimeContentView content = (ExemptReadTimeContentView)
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The button text carries the "30" put under SINGLE_ADD_TIME_KEY.
        assertEquals("看视频加30分钟", content.rewardButton.getText().toString());

        com.torbedor.iReader.tools.Util.resetLastClickTime(); // an earlier test's tap is no double tap
        content.rewardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a reward tap leaves the dialog open", dialog.isShowing());
        // The reward tap raises the stored click counter under this key from 0 to 1.
        assertEquals(1, SPHelperTemp.getInstance().getInt("sp_key_give_exempt_ad_dialog_click_count", 0));
        // A reward tap sends no reply; only closing answers the caller.
        assertTrue(replies.isEmpty());

        Thread.sleep(600); // past the quick-click guard
        content.closeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing sends exactly one reply, and its ID is 0.
        assertEquals(List.of(0), replies);
        assertFalse(dialog.isShowing());
        assertEquals(List.of(0), replies);
    }
}
