package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/** Two points of a page, e.g. the start and end of a text selection. */
public class TwoPointF {
    public PointF mPoint1;
    public PointF mPoint2;

    public TwoPointF() {
    }

    public TwoPointF(PointF point1, PointF point2) {
        mPoint1 = point1;
        mPoint2 = point2;
    }
}
