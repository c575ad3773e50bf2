package app.qrcode;

public final class MathUtils {

    /**
     * @param aX point A x coordinate
     * @param aY point A y coordinate
     * @param bX point B x coordinate
     * @param bY point B y coordinate
     * @return Euclidean distance between points A and B
     */
    public static float distance(float aX, float aY, float bX, float bY) {
        float xDiff = aX - bX;
        float yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * @param aX point A x coordinate
     * @param aY point A y coordinate
     * @param bX point B x coordinate
     * @param bY point B y coordinate
     * @return Euclidean distance between points A and B
     */
    public static float distance(int aX, int aY, int bX, int bY) {
        // The squares and their sum are ints, so they overflow past Integer.MAX_VALUE, e.g. a
        // difference of 46341 on one axis.
        int xDiff = aX - bX;
        int yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * @param array values to sum
     * @return sum of values in array
     */
    public static int sum(int[] array) {
        // An empty array gives 0. Overflow wraps around silently.
        int count = 0;
        for (int a : array) {
            count += a;
        }
        return count;
    }

    /**
     * Rounds a float value to the nearest int.
     *
     * @param d real value to round
     * @return nearest {@code int}
     */
    public static int round(float d) {
        // Halves round away from zero: 2.5 → 3, -2.5 → -3. NaN gives 0. Values outside the int
        // range clamp to its limits.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }
}
