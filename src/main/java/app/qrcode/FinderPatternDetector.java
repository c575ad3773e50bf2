/*
 * Finds four corner points of a dark region in a BitGrid. It grows a rectangle outward from a
 * small starting square until all four edges lie on clear lines, then sweeps diagonals in from
 * each rectangle corner to the nearest set pixel. The constructor fixes the starting square and
 * rejects one that does not fit inside the image. detect() works on local copies of those bounds,
 * so it can be called again from the same start. Every failure is reported as NotFoundException.
 */
package app.qrcode;

import com.google.zxing.NotFoundException;

import bitmatrix.BitGrid;
import geometry.Point2;

public final class FinderPatternDetector {

    /**
     * A pixel counts as black wherever get returns true.
     */
    public final BitGrid image;
    public final int height;
    public final int width;
    // 初始搜索区域的边界
    public final int left;    // 左边界
    /**
     * These are the starting square's bounds, inclusive at both ends. All four lie inside the
     * image once the constructor returns.
     */
    public final int right;	// 右边界
    public final int top; // 顶边界
    public final int bottom;	// 底部边界

    /**
     * Starting square size used by the one-argument constructor.
     */
    public static final int DEFAULT_ALLOWANCE = 10;
    public static final int SKIP_STEP = 1;

    /**
     * 创建一个初始搜索区域为image变量的中心的查找器。
     *
     * @param image image to find QRCode
     * @throws NotFoundException 返回异常
     */

    public FinderPatternDetector(BitGrid image) throws NotFoundException {
        // With the default of 10 on a 100 by 80 image, halfspan is 5, giving left 45, right 55,
        // top 35 and bottom 45.
        this(image, DEFAULT_ALLOWANCE, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * @param image        image to find
     * @param range        初始搜索区域的边长
     * @param centerWidth  区域中心的x
     * @param centerHeight 区域中心的y
     * @throws NotFoundException 搜索区域有可能在图形之外。若超出，则抛异常
     */

    public FinderPatternDetector(BitGrid image, int range, int centerWidth, int centerHeight) throws NotFoundException {
        this.image = image;
        height = image.getHeight();
        width = image.getWidth();

        // The integer division means range 10 and range 11 both give halfspan 5, which is an
        // 11-pixel span from center - 5 to center + 5.
        int halfspan = range / 2;
        this.left = centerWidth - halfspan;
        this.right = centerWidth + halfspan;
        this.top = centerHeight - halfspan;
        this.bottom = centerHeight + halfspan;

        // Bottom and right must be strictly below height and width so that every get on them stays
        // in range. A square touching the image edge is rejected.
        if (this.top < 0 || this.left < 0 || this.bottom >= height || this.right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * The rectangle grows in rounds. Each round moves the right, bottom, left and top edges in
     * that order, and rounds repeat while any edge moved over a set pixel.
     */
    public Point2[] detect() throws NotFoundException {
        // 循环搜索区域
        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;

        //右
        boolean foundRight = false; // 右边是否找到过黑点
        //底部
        boolean foundBottom = false; // 底边是否找到过黑点
        //左边
        boolean foundLeft = false; // 左边是否找到过黑点
        //顶部
        boolean foundTop = false; // 顶边是否找到过黑点

        // foundLine starts true only to enter the loop, and each round resets it.
        boolean foundLine = true; // 本轮是否在边界上找到黑点
        boolean foundAny = false; // 是否有一轮在边界上找到过黑点

        // 向四周扩展搜索区域，直到四条边都是白色
        while (foundLine) {
            foundLine = false;
            // 向右移动右边界
            boolean rightOff = true;
            // Until this edge first meets a set pixel, it keeps moving outward over clear lines.
            // After that, it moves only while its line still holds a set pixel, and stops on the
            // first clear line beyond the region.
            while ((rightOff || !foundRight) && right < width) {
                rightOff = containsBlackLine(top, bottom, right, false);
                if (rightOff) {
                    right++;
                    foundRight = true;
                    foundLine = true;
                } else if (!foundRight) {
                    right++;
                }
            }
            // When an edge reaches the image border, the remaining edges are skipped and control
            // falls through to the throw below. A region touching the border therefore ends in
            // NotFoundException.
            if (right < width) {
                // 向下移动底边界
                boolean bottomOff = true;
                while ((bottomOff || !foundBottom) && bottom < height) {
                    bottomOff = containsBlackLine(left, right, bottom, true);
                    if (bottomOff) {
                        bottom++;
                        foundBottom = true;
                        foundLine = true;
                    } else if (!foundBottom) {
                        bottom++;
                    }
                }
                if (bottom < height) {
                    // 向左移动左边界
                    boolean leftOff = true;
                    while ((leftOff || !foundLeft) && left >= 0) {
                        leftOff = containsBlackLine(top, bottom, left, false);
                        if (leftOff) {
                            left--;
                            foundLeft = true;
                            foundLine = true;
                        } else if (!foundLeft) {
                            left--;
                        }
                    }
                    if (left >= 0) {
                        // 向上移动顶边界
                        boolean topOff = true;
                        while ((topOff || !foundTop) && top >= 0) {
                            topOff = containsBlackLine(left, right, top, true);
                            if (topOff) {
                                top--;
                                foundTop = true;
                                foundLine = true;
                            } else if (!foundTop) {
                                top--;
                            }
                        }

                        if (top >= 0) {
                            if (foundLine) {
                                foundAny = true;
                            }
                            // All four edges stayed inside the image, so the next round starts.
                            // The loop ends after a round in which no edge moved over a set pixel.
                            continue;
                        }
                    }
                }
            }
            // 已超出图像范围
            throw NotFoundException.getNotFoundInstance();
        }
        if (!foundAny) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The rectangle's width caps the diagonal leg for all four corner sweeps.
        int dimensionX = right - left;
        Point2 x1 = null;
        //搜索左下角
        for (int i = 1; i < dimensionX && x1 == null; i++) {
            x1 = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
        }
        if (x1 == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //搜索左上角
        Point2 x2 = null;
        // The same diagonal sweep is repeated for the top-left, top-right and bottom-right
        // corners.
        for (int i = 1; i < dimensionX && x2 == null; i++) {
            x2 = findBlackPointOnSegment(left, top + i, left + i, top);
        }
        if (x2 == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        //搜索右上角
        Point2 x3 = null;
        for (int i = 1; i < dimensionX && x3 == null; i++) {
            x3 = findBlackPointOnSegment(right, top + i, right - i, top);
        }
        if (x3 == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // 搜索右下角
        Point2 x4 = null;
        for (int i = 1; i < dimensionX && x4 == null; i++) {
            x4 = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
        }
        if (x4 == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // The arguments go in as bottom-right, bottom-left, top-right, top-left.
        return orderCorners(x4, x1, x3, x2);
    }

    /**
     * 将四个角各偏移一个像素后返回，偏移方向取决于p1是否位于图像左半边。
     *
     * @param p1 第一个角
     * @param p2 第二个角
     * @param p3 p1的对角
     * @param p4 p2的对角
     */
    private Point2[] orderCorners(Point2 p1, Point2 p2, Point2 p3, Point2 p4) {
        float x1 = p1.getX();
        float y1 = p1.getY();
        float x2 = p2.getX();
        float y2 = p2.getY();
        float x3 = p3.getX();
        float y3 = p3.getY();
        float x4 = p4.getX();
        float y4 = p4.getY();
        // The branch depends only on whether p1 lies left of the image's horizontal middle. Both
        // branches return p4, p2, p3, p1 in that order, each shifted one pixel on each axis, with
        // the signs set by the branch. With detect's arguments the order is top-left, bottom-left,
        // top-right, bottom-right.
        if (x1 < ((float) width) / 2.0f) {
            return new Point2[]{new Point2(x4 - 1, y4 + 1), new Point2(x2 + 1, y2 + 1), new Point2(x3 - 1, y3 - 1), new Point2(x1 + 1, y1 - 1)};
        } else {
            return new Point2[]{new Point2(x4 + 1, y4 + 1), new Point2(x2 + 1, y2 - 1), new Point2(x3 - 1, y3 + 1), new Point2(x1 - 1, y1 - 1)};
        }
    }

    /**
     * 判断由{@code startPos}和{@code endPos}决定的范围内是否存在黑色像素
     */
    private boolean containsBlackLine(int startPos, int endPos, int fixedPos, final boolean horizontal) {
        // Both ends are inclusive. A horizontal scan walks row fixedPos over x, and a vertical
        // scan walks column fixedPos over y; it returns at the first set pixel.
        if (horizontal) {
            for (int x = startPos; x <= endPos; x++) {
                if (image.get(x, fixedPos)) {
                    return true;
                }
            }
        } else {
            for (int y = startPos; y <= endPos; y++) {
                if (image.get(fixedPos, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param startX x1
     * @param startY y1
     * @param endX x2
     * @param endY y2
     * @return Point2 if a black point is found, otherwise {@code null}.
     */
    private Point2 findBlackPointOnSegment(float startX, float startY, float endX, float endY) {
        // Samples start at the start point, step by about one pixel, and stop before the end
        // point. A diagonal with legs of 5 has length 7.07, giving 7 samples spaced 5/7 apart on
        // each axis. detect passes legs of at least 1, so num is at least 1 and the divisions are
        // defined.
        int num = MathUtils.round(MathUtils.distance(startX, startY, endX, endY));// 计算两点之间的距离
        float dx = (endX - startX) / num;
        float dy = (endY - startY) / num;
        for (int i = 0; i < num; i++) {
            int x = MathUtils.round(startX + i * dx);
            int y = MathUtils.round(startY + i * dy);
            // Returns the rounded position of the first set pixel found walking from the start
            // point.
            if (image.get(x, y)) {
                return new Point2(x, y);
            }
        }
        return null;
    }
}
