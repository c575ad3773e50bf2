package detail;

import android.graphics.RectF;

/**
 * What the reading views ask of the reading screen: where the page is drawn, and that the day or
 * night theme changed.
 */
public interface FragmentCallback {

    void setPageRect(RectF pageRect);

    void onNightChanged();
}
