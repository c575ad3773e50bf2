package com.torbedor.iReader.task.read;

import android.view.View;

/** The reading-task progress view that ReadTaskProgressManager drives. */
public interface ITaskProgressLayoutListener {
    /** One of ReadTaskProgressManager.STYLE_TYPE_*. */
    void setStyleType(int styleType);

    void setOnProgressChangeListener(OnProgressChangeListener listener);

    /** Progress on a 0 to 10000 scale. */
    void setProgress(int progress);

    void setTipsText(String tips);

    /** tips, and the coins earned so far. */
    void setTipsText(String tips, int coin);

    void showRightArrowDrawable(boolean show);

    void showExtCoefficient(boolean show);

    void setCoefficientText(String text);

    View getView();
}
