/*
 * Folds each touch event into the single TouchRecord held by AdManager, using raw screen
 * coordinates. A down starts a new gesture, each move adds to ml and updates the largest spread
 * from the down point, and an up stores the end point and gesture length. All ad views share the
 * one record, so overlapping gestures write into the same fields.
 */
package com.evrovan.feedads.api.touch;

import android.view.MotionEvent;

import com.evrovan.feedads.api.manager.AdManager;
import com.evrovan.feedads.touch.TouchRecord;

/**
 * Writes touches on ad views into the shared TouchRecord, which the click tracking reads.
 */
public class TouchReporter {

    public static void recordTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        TouchRecord record = AdManager.getInstance().touchRecord;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            // A new press resets ml and actionMaxDelta for the new gesture but only increments mc,
            // so mc keeps counting across gestures.
            case MotionEvent.ACTION_DOWN:
                record.downX = x;
                record.downY = y;
                record.downTime = ev.getEventTime();
                record.ml = 0;
                record.actionMaxDelta = 0;
                record.mc++;
                break;
            case MotionEvent.ACTION_MOVE:
                record.ml++;
                // Spread is the larger axis distance from the down point: down at (100, 200) and
                // move at (130, 190) give max(30, 10) = 30.
                int delta = Math.max(Math.abs(x - record.downX), Math.abs(y - record.downY));
                if (delta > record.actionMaxDelta) {
                    record.actionMaxDelta = delta;
                }
                break;
            case MotionEvent.ACTION_UP:
                record.upX = x;
                record.upY = y;
                // Event times are in milliseconds; the gesture length is narrowed to int.
                record.actionTime = (int) (ev.getEventTime() - record.downTime);
                break;
            default:
                break;
        }
    }
}
