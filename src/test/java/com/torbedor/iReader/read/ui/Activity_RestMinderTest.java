/*
 * Opens the rest reminder screen twice with a 30-minute reminder configured. The first time,
 * tapping "yes" finishes the screen and leaves mRestMindTime at 30. The second time, the "no
 * remind" box is checked before tapping "yes", which sets mRestMindTime to 0, the value that turns
 * the reminder off.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReader.ui.activity.WelcomeActivityTest;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rest reminder: the reminder screen the reader opens after the set reading time; "don't remind
 * again" turns the timer off, a plain "yes" keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Activity_RestMinderTest {

    /**
     * Starts the reminder with a book name and an id as extras and runs it through the full setup
     * so its views can be tapped.
     */
    private static Activity_RestMinder open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_RestMinder.class)
                .putExtra("bname", "山河远行记").putExtra("bid", 10001);
        return Robolectric.buildActivity(Activity_RestMinder.class, intent).setup().get();
    }

    @Test
    public void yesClosesTheReminderAndNoRemindTurnsTheTimerOff() {
        // ConfigChanger stores the setting, and ConfigMgr's read config must show the result
        // afterwards.
        new ConfigChanger().restMindTimeTo(30);

        Activity_RestMinder keep = open();
        WelcomeActivityTest.tapOnScreen(keep.findViewById(R.id.yes_btn_id));
        // "Yes" finishes the reminder screen at once.
        assertTrue(keep.isFinishing());
        assertEquals(30, ConfigMgr.getInstance().getReadConfig().mRestMindTime);

        Activity_RestMinder stop = open();
        CheckBox noRemind = stop.findViewById(R.id.restminder_no_id);
        // The box starts unchecked, so a plain "yes" keeps the timer.
        assertFalse(noRemind.isChecked());
        WelcomeActivityTest.tapOnScreen(noRemind);
        assertTrue(noRemind.isChecked());
        WelcomeActivityTest.tapOnScreen(stop.findViewById(R.id.yes_btn_id));
        assertTrue(stop.isFinishing());
        // 0 is the timer value that means no reminder; the second "yes" stored it because the box
        // was checked.
        assertEquals(0, ConfigMgr.getInstance().getReadConfig().mRestMindTime);
    }
}
