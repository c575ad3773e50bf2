package app.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.vellelor.iReaderFree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void hourOfDayIsTheLocalHour() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 4, 23, 59, 30);
        assertEquals(23, TimeUtils.getHourOfDay(c.getTimeInMillis()));
        assertEquals("iReader", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
