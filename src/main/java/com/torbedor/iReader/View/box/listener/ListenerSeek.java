package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Changes of a seek bar: adjust while the value moves, onSeek once it is committed.
 */
public interface ListenerSeek {

    void adjust(View v, int value, int max);

    void onSeek(View v, int value, int max);
}
