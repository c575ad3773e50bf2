/*
 * Exercises FinderPatternDetector on BitGrid images in three cases. A real QR code drawn by the
 * ZXing writer must give four corners on its border that span the code. A blank grid must throw
 * NotFoundException from detect. A starting square past the image edge must make the constructor
 * itself throw NotFoundException.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bitmatrix.BitGrid;
import geometry.Point2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

/** The QR job: the detector finds the code's corners in an image made from a real QR code. */
public class FinderPatternDetectorTest {

    private static BitGrid qrImage(String text, int size) throws Exception {
        // The writer scales the code into a size-by-size matrix with a quiet zone around it, so
        // the dark modules sit inside the image rather than at its edges.
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        return new BitGrid(bits);
    }

    @Test
    public void findsTheCornersOfARealQrCode() throws Exception {
        BitGrid image = qrImage("https://127.0.0.1/book/42", 200);
        // getEnclosingRectangle gives the box around every set bit, so the checks below allow a
        // corner one pixel left of or above that box, and up to its far edge.
        int[] box = image.getBitMatrix().getEnclosingRectangle(); // left, top, width, height
        Point2[] corners = new FinderPatternDetector(image).detect();
        assertEquals(4, corners.length);
        for (Point2 p : corners) {
            // every corner lies on the code's border, within a module of the black area's box
            assertTrue(p.getX() >= box[0] - 1 && p.getX() <= box[0] + box[2]);
            assertTrue(p.getY() >= box[1] - 1 && p.getY() <= box[1] + box[3]);
        }
        // The first and fourth corners must lie more than half the box width apart; with a box 150
        // pixels wide they must be over 75 apart, which rules out corners bunched inside one
        // module.
        float span = MathUtils.distance(corners[0].getX(), corners[0].getY(), corners[3].getX(), corners[3].getY());
        assertTrue("corners span the code, not one module: " + span, span > box[2] / 2f);
    }

    @Test
    public void aBlankImageHasNoCode() throws Exception {
        try {
            new FinderPatternDetector(new BitGrid(60, 60)).detect();
            fail("a white image has no code to find");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void aStartOutsideTheImageIsRefused() {
        try {
            // The refusal comes from the constructor, so detect is never reached.
            new FinderPatternDetector(new BitGrid(40, 40), 10, 38, 20);
            fail("a starting square past the right edge must be refused");
        } catch (NotFoundException expected) {
        }
    }
}
