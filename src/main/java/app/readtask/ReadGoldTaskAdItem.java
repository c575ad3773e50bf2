/*
 * Wraps a ReadGoldTask as a page-end ad item with its own AD_ID, so the chapter end can show the
 * task.
 */
package app.readtask;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.Util;

/** Chapter-end entry of a campaign gold task (the summer task). */
public class ReadGoldTaskAdItem extends JNIAdItem {
    public static final int AD_ID = 1036;

    public final ReadGoldTask task;

    public ReadGoldTaskAdItem(ReadGoldTask task) {
        this.task = task;
        adId = AD_ID;
        adType = JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value;
        // This uses the same full-width, 62 dp slot as the reading-coins entry.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(62));
    }
}
