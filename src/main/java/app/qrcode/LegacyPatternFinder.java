/*
 * Locates four extreme points of a dark region in a BitGrid. It steps outward from the image
 * centre row by row or column by column, watching where the run of set pixels through each scan's
 * midpoint disappears. scanForEdge measures that run, bridging clear gaps up to a given length.
 * traceCorner steps in one direction until scanForEdge returns null and turns the last run into a
 * point. locateCorners chains five traces, and each one narrows the bounds used by the next.
 */
package app.qrcode;

import com.google.zxing.NotFoundException;

import bitmatrix.BitGrid;
import geometry.Point2;

@Deprecated
public final class LegacyPatternFinder {

    public static final int MAX_PATTERN_SIZE = 32;

    public final BitGrid image;

    public LegacyPatternFinder(BitGrid image) {
        this.image = image;
    }

    /**
     * 从区间中点向两侧扫描一行或一列，找出包含中点的黑色区段
     *
     * @param fixedPos   固定的行（水平扫描时）或列（垂直扫描时）
     * @param range      允许跨过的最大白色长度
     * @param minPos     扫描下限
     * @param maxPos     扫描上限（不含）
     * @param horizontal 是否水平扫描
     * @return 黑色区段的{@code min}和{@code max}坐标；或{@code null}
     */
    private int[] scanForEdge(int fixedPos, int range, int minPos, int maxPos, boolean horizontal) {
        // The run is searched outward from the midpoint of [minPos, maxPos), first toward minPos,
        // then toward maxPos.
        int max = (minPos + maxPos) / 2;
        int start = max;
        while (start >= minPos) {//往左或往上扫描
            if (horizontal ? image.get(start, fixedPos) : image.get(fixedPos, start)) {
                start--;
                continue;
            }
            // 遇到白色，跳过这一段白色
            int blackMin = start;
            while (--blackMin >= minPos) {
                if (horizontal ? image.get(blackMin, fixedPos) : image.get(fixedPos, blackMin)) {
                    break;
                }
            }
            // start - blackMin is the number of clear pixels crossed. If that exceeds range, or no
            // set pixel remains before minPos, start stays on the first clear pixel of the gap.
            if (blackMin < minPos || start - blackMin > range) {//白色太长或已到边界
                break;
            }
            start = blackMin;
        }
        // Example on positions 0 to 19 with set pixels 7 to 12 and a large range: the midpoint 10
        // is set, and the left scan stops at start 6, so min is 7. The right scan stops at max 13,
        // and the decrement below turns that into 12, returning {7, 12}.
        int min = start + 1;
        while (max < maxPos) {//往右或往下扫描
            if (horizontal ? image.get(max, fixedPos) : image.get(fixedPos, max)) {
                max++;
                continue;
            }
            int blackMax = max;
            while (++blackMax < maxPos) {
                if (horizontal ? image.get(blackMax, fixedPos) : image.get(fixedPos, blackMax)) {
                    break;
                }
            }
            if (blackMax >= maxPos || blackMax - max > range) {
                break;
            }
            max = blackMax;
        }
        // A one-pixel run, or a clear midpoint with no bridgeable gap on either side, leaves max
        // no greater than min and gives null.
        if (--max > min) {
            return new int[]{min, max};
        } else {
            return null;
        }
    }

    /**
     * 从中心出发逐步移动，直到找不到黑色区段，由最后一个区段推出角点
     *
     * @param centerX 起始x
     * @param deltaX  每步x的位移
     * @param left    x轴扫描下限
     * @param right   x轴扫描上限
     * @param centerY 起始y
     * @param deltaY  每步y的位移
     * @param top     y轴扫描下限
     * @param bottom  y轴扫描上限
     * @param range   允许跨过的最大白色长度
     */
    private Point2 traceCorner(int centerX, int deltaX, int left, int right, int centerY, int deltaY, int top, int bottom, int range) throws NotFoundException {
        int[] lastValidRange = null;
        int x = centerX;
        int y = centerY;
        while (y < bottom && y >= top && x < right && x >= left) {
            int[] current;
            // A deltaX of 0 means stepping along y and scanning each row between left and right.
            // Otherwise the trace steps along x and scans each column between top and bottom.
            if (deltaX == 0) {// 水平扫描
                current = scanForEdge(y, range, left, right, true);
            } else {
                current = scanForEdge(x, range, top, bottom, false);
            }
            if (current == null) {
                // A null on the very first scan means there is no run through the midpoint at the
                // centre, so there is nothing to trace from.
                if (lastValidRange == null) {
                    throw NotFoundException.getNotFoundInstance();
                }
                // The point is placed on the previous row or column. If the last run straddles the
                // centre, the step's sign picks the end. If it starts before the centre but ends
                // at or before it, the low end is used. Otherwise the high end is used.
                if (deltaX == 0) {
                    // 找不到黑色区段，说明已越过角点，退回上一步
                    int lastY = y - deltaY;
                    if (lastValidRange[0] < centerX) {
                        if (lastValidRange[1] > centerX) {
                            return new Point2(lastValidRange[deltaY > 0 ? 0 : 1], lastY);
                        }
                        return new Point2(lastValidRange[0], lastY);
                    } else {
                        return new Point2(lastValidRange[1], lastY);
                    }
                } else {
                    int lastX = x - deltaX;
                    if (lastValidRange[0] < centerY) {
                        if (lastValidRange[1] > centerY) {
                            return new Point2(lastX, lastValidRange[deltaX < 0 ? 0 : 1]);
                        }
                        return new Point2(lastX, lastValidRange[0]);
                    } else {
                        return new Point2(lastX, lastValidRange[1]);
                    }
                }
            }
            y += deltaY;
            x += deltaX;
            lastValidRange = current;
        }
        // Reaching the bounds while runs still exist also fails.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * 尝试查找图像中二维码的四个角
     *
     * @return the four {@link Point2} corners that were found
     * @throws NotFoundException if such a point cannot be found
     */
    public Point2[] locateCorners() throws NotFoundException {
        int height = image.getHeight();
        int width = image.getWidth();
        int surHeight = height / 2;
        int surWidth = width / 2;
        // Steps grow with image size: a 1000-pixel side gives a step of 3, and anything under 512
        // gives 1.
        int skip = Math.max(1, height / 256);
        int skip2 = Math.max(1, width / 256);

        // The order matters. The first upward trace over full rows sets minY, and the left and
        // right column traces search only from minY down. The downward trace uses the x bounds
        // they found. The final upward trace uses all four bounds with a smaller gap allowance of
        // width / 8.
        int range = surWidth / 2;
        int minY = (int) traceCorner(surWidth, 0, 0, width, surHeight, -skip, 0, height, range).getY() - 1;
        Point2 left = traceCorner(surWidth, -skip2, 0, width, surHeight, 0, minY, height, surHeight / 2);
        int minX = (int) left.getX() - 1;
        Point2 right = traceCorner(surWidth, skip2, minX, width, surHeight, 0, minY, height, surHeight / 2);
        int maxX = (int) right.getX() + 1;
        Point2 bottom = traceCorner(surWidth, 0, minX, maxX, surHeight, skip, minY, height, range);
        int maxY = (int) bottom.getY() + 1;
        Point2 top = traceCorner(surWidth, 0, minX, maxX, surHeight, -skip, minY, maxY, surWidth / 4);
        // The points are returned as top, left, right, bottom.
        return new Point2[]{top, left, right, bottom};
    }

}
