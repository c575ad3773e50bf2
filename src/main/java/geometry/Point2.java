package geometry;

import com.google.zxing.ResultPoint;

/**
 * A point in image coordinates, as found by the QR corner finders.
 */
public class Point2 extends ResultPoint {

    public Point2(float x, float y) {
        super(x, y);
    }
}
