/*
 * Wraps one 30-day task's data as a page-end ad item of id 1037, with all layout fixed in the
 * constructor.
 */
package readtask;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

/** Chapter-end entry of the 30-day reading task, laid out like ThirtyTaskAdItem. */
public class ThirtyDayChapterEndAdItem extends JNIAdItem {
    public static final int AD_ID = 1037;

    public final ThirtyTaskData taskData;

    public ThirtyDayChapterEndAdItem(ThirtyTaskData taskData) {
        this.taskData = taskData;
        adId = AD_ID;
        adType = JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value;
        // The rect starts at the origin, spans the full display width and is 62 dip tall,
        // converted to pixels.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(62));
    }
}
