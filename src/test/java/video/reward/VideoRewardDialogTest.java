/*
 * Two Robolectric tests, each against a freshly started backend with a signed-in account. The
 * first opens VideoAgainHelper's chapter-download dialog and checks its text, its button rows and
 * that the message sits in the panel above the buttons. It then clicks the right button and
 * expects a reply Bundle with no reward, and passes that reply's video setting id to
 * VideoRewardHelper.onVideoRewarded, expecting 50 coins from the backend. The second claims a
 * chapter-end envelope through RewardRequester directly and expects the same 50 coins.
 */
package video.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.account.Login.ui.LoginActivityTest;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import reward.DelayHandler;
import reward.RewardRequester;
import reward.VideoRewardHelper;
import videoagain.VideoAgainHelper;

import server.TestBackend;

/**
 * The reader's video offer for a chapter download (VideoAgainHelper.showBookDialog, CACHE_TYPE): the ad
 * stand-in offers the position's video beside the order button. The video button's path
 * (showVideoWithBook) gets no video from the stand-in (no fill: no reward), and the reader's reward
 * callback reports a watched video to the backend, which grants the coins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRewardDialogTest {

    @After
    public void tearDown() {
        server.BackendServer.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void videoOfferAndItsReward() throws Exception {
        TestBackend.startFresh();
        LoginActivityTest.signIn("13400134000"); // a guest earns nothing
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A one-element array lets the anonymous callback store into it; only the first reply is
        // kept if the callback fires more than once.
        final Bundle[] reply = new Bundle[1];
        VideoAgainHelper helper = new VideoAgainHelper();
        helper.showBookDialog("VIDEOFREE", "VIDEODOWNLOAD", activity, "1001", new Callback() {
            public void onReply(Bundle bundle, Object... objects) {
                if (reply[0] == null) reply[0] = bundle;
            }
        }, VideoRewardDialog.CACHE_TYPE, null);
        // Running the main looper's posted work shows and lays out the dialog before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.mDialog.isShowing());
        TextView content = helper.mDialog.findViewById(R.id.dialog_content);
        assertEquals(activity.getString(R.string.dialog_content_cache_fee), content.getText().toString());
        // For this type, the one-button row is hidden and the two-button row is shown.
        assertEquals(View.GONE, helper.mDialog.findViewById(R.id.btn_layout_one).getVisibility());
        assertEquals(View.VISIBLE, helper.mDialog.findViewById(R.id.btn_layout_two).getVisibility());
        View panel = (View) content.getParent();
        // Checks that the message has a background panel, a nonzero height, and ends at or above
        // the top of the button row.
        assertTrue("the message shows inside the dialog's panel, above its buttons", panel.getBackground() != null && content.getHeight() > 0
                && content.getBottom() <= helper.mDialog.findViewById(R.id.btn_layout_two).getTop());

        // After the click and idle, the dialog must be dismissed and the callback must already
        // have replied.
        helper.mDialog.findViewById(R.id.dialog_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.mDialog.isShowing());
        assertNotNull("the stand-in answers", reply[0]);
        assertFalse("no video, no reward", reply[0].getBoolean("reward_video_result"));

        final VideoReportResponseBean[] granted = new VideoReportResponseBean[1];
        // The setting id is taken from the reply Bundle, and VIDEOFREE matches the first argument
        // given to showBookDialog.
        new VideoRewardHelper().onVideoRewarded(reply[0].getString("param_video_setting_id"), "VIDEOFREE", false,
                new DelayHandler.RewardListener() {
                    public void onSuccess(VideoReportResponseBean bean) { granted[0] = bean; }
                    public void onFail(int code, String msg) { }
                });
        // Up to 100 rounds of a 30 ms sleep plus a looper idle (about 3 s), so the backend answer
        // posted to the main thread can arrive.
        for (int i = 0; i < 100 && granted[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the watched video is rewarded", granted[0]);
        assertEquals(50, granted[0].goldNum);
    }

    @Test
    public void chapterEndEnvelopeClaimReportsTheGrantedCoins() throws Exception {
        TestBackend.startFresh();
        LoginActivityTest.signIn("13400134001"); // a guest earns nothing
        final VideoReportResponseBean[] granted = new VideoReportResponseBean[1];
        // No dialog is involved here: the claim goes straight to the backend, and its answer is
        // awaited with the same polling as above.
        new RewardRequester().requestReward("1", "VIDEOREADHONGBAO", "18", "", "1001", false,
                new RewardRequester.RewardCallback() {
                    public void onSuccess(VideoReportResponseBean bean) { granted[0] = bean; }
                    public void onFail(int code, String msg) { }
                });
        for (int i = 0; i < 100 && granted[0] == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the claim is answered", granted[0]);
        assertEquals("the backend's coins", 50, granted[0].goldNum);
    }
}
