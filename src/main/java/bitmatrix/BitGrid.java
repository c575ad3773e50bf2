package bitmatrix;

import com.google.zxing.common.BitMatrix;

/**
 * A black/white pixel grid read by the QR corner finders: get(x, y) is true for black.
 */
public final class BitGrid {

    private final BitMatrix bits;

    public BitGrid(int width, int height) {
        this(new BitMatrix(width, height));
    }

    /** Wraps a binarized image, e.g. from BinaryBitmap.getBlackMatrix(). */
    public BitGrid(BitMatrix bits) {
        this.bits = bits;
    }

    public int getWidth() {
        return bits.getWidth();
    }

    public int getHeight() {
        return bits.getHeight();
    }

    public boolean get(int x, int y) {
        return bits.get(x, y);
    }

    public void set(int x, int y) {
        bits.set(x, y);
    }

    public BitMatrix getBitMatrix() {
        return bits;
    }
}
