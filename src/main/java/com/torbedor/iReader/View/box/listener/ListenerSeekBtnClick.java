package com.torbedor.iReader.View.box.listener;

/**
 * A step button beside a seek bar was tapped. progress is the value before the step, step the
 * signed step; overMax / underMin tell that the step went past the end / before the start.
 */
public interface ListenerSeekBtnClick {

    void onClick(int progress, int step, boolean overMax, boolean underMin);
}
