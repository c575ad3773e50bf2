package com.evrovan.feedads.touch;

/**
 * The last touch on an ad: down and up points in px, duration in ms, the largest move between
 * them (actionMaxDelta), the number of move events (ml) and of touches so far (mc).
 */
public class TouchRecord {
    public int ml;
    public int mc;
    public int actionTime;
    public int actionMaxDelta;
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public long downTime;
}
