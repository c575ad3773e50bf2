/*
 * Carries a book id and its reading-time reward to the chapter end as a page-end ad item, tagged
 * with the fixed AD_ID so it can be told apart from real ads.
 */
package app.readtask;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import taskreward.ReadingTaskReward;

/** Chapter-end entry offering the coins earned by reading time in book bookId. */
public class GoldReadingAdItem extends JNIAdItem {
    public static final int AD_ID = 1033;

    public final int bookId;
    public final ReadingTaskReward reward;

    public GoldReadingAdItem(int bookId, ReadingTaskReward reward) {
        this.bookId = bookId;
        this.reward = reward;
        adId = AD_ID;
        adType = JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value;
        // The slot spans the display width and is 62 dp tall, converted to pixels.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(62));
    }
}
