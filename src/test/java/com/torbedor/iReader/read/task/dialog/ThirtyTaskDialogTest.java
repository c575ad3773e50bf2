package com.torbedor.iReader.read.task.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.task.common.CommonGoldCoinDialog;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.TestBackend;

/**
 * The 30-day task: loaded from the backend, shown as the main screen shows it (bindTaskData, show),
 * its reward on the dialog, and "open" leads to the welfare tab. The coin dialog shows its coins
 * and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirtyTaskDialogTest {

    @After
    public void tearDown() throws Exception {
        signedIn(wasSignedIn);
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", false); // settings outlive the test
        server.BackendServer.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void thirtyTaskAndCoinDialogsShowTheirNumbers() throws Exception {
        TestBackend.startFresh();
        signedIn(true); // signing in itself is the account screens' part
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CommonGoldCoinDialog coins = new CommonGoldCoinDialog(activity, 0, 50, 3);
        coins.show();
        // The build puts okio 1.2 beside Lottie 6, whose parser needs a newer okio: the animation
        // cannot load here, and Lottie's default answer to that is to throw.
        ((LottieAnimationView) coins.findViewById(R.id.Id_common_animation)).setFailureListener(t -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50金币 3声望", ((TextView) coins.findViewById(R.id.Id_common_gold_num)).getText().toString());
        WelcomeActivityTest.tapOnScreen(coins.findViewById(R.id.Id_common_close));
        assertFalse(coins.isShowing());

        final boolean[] loaded = new boolean[1];
        ReadTaskManager.getInstance().requestThirtyTaskWithFallback(true, () -> loaded[0] = true, null);
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the 30-day task is loaded", loaded[0]);
        ThirtyTaskData data = ReadTaskManager.getInstance().getThirtyTaskToShow();
        assertNotNull(data);
        assertTrue(data.hasTask());

        ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeActivityTest.tapOnScreen(dialog.getCloseView());
        assertFalse("closed by its close button", dialog.isShowing());
        dialog = new ThirtyTaskDialog(activity); // as the main screen shows it: bound, then shown
        dialog.bindTaskData(data);
        dialog.show();
        runTasks(); // the dialog's pulse animation loops forever, so the looper is run step by step
        assertTrue(dialog.isShowing());
        assertEquals("30", dialog.getAmountView().getText().toString());
        assertEquals(View.VISIBLE, dialog.getAmountView().getVisibility());

        final Intent[] welfare = new Intent[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { welfare[0] = intent; }
        }, new IntentFilter("dj.action.welfare.showpop"));
        assertTrue("the open control is shown with a size", dialog.getOpenView().isShown() && dialog.getOpenView().getHeight() > 0);
        Thread.sleep(600); // past the quick-click guard (wall clock)
        dialog.getOpenView().performClick(); // a touch's idle would run the pulse animation forever
        runTasks();
        assertFalse(dialog.isShowing());
        assertNotNull("the welfare page is told to show its pop", welfare[0]);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());

    }

    private static void runTasks() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private boolean wasSignedIn = Account.getInstance().isLoginSuccess();

    private static void signedIn(boolean in) throws Exception {
        Field field = Account.class.getDeclaredField("loginSuccess");
        field.setAccessible(true);
        field.set(Account.getInstance(), in);
    }
}
