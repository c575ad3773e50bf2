/*
 * Wraps a ThirtyTaskData in an ad item with a fixed ad id and an area that is a full
 * display-width, 62dp-tall strip at the origin.
 */
package app.readtask

import android.graphics.RectF
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.tools.Util

class ThirtyTaskAdItem(val taskData: ThirtyTaskData) : JNIAdItem() {
    init {
        adId = 1035
        adRect = RectF(
            0f,
            0f,
            PluginRely.getDisplayWidth().toFloat(),
            Util.dipToPixel2(62)
                .toFloat()
        )
    }
}
