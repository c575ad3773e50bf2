package com.torbedor.iReader.read.ui.manager;

/**
 * Numbers the unlock ad positions of a reading session: the first locked chapter met after a
 * reset is position 1, the next one 2 and so on. The first position is the activity position
 * (flag 1); paying there starts the count again.
 */
public class AdPositionManager {

    private static final AdPositionManager INSTANCE = new AdPositionManager();

    /** Chapter that holds position 1; -1 until a locked chapter is met. */
    private int firstChapter = -1;

    public static AdPositionManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getAdPosition(int chapter) {
        if (firstChapter < 0 || chapter < firstChapter) {
            firstChapter = chapter;
        }
        return chapter - firstChapter + 1;
    }

    /** 1 when the chapter is the activity position, else 0. */
    public int getActivityFlag(int chapter) {
        return getAdPosition(chapter) == 1 ? 1 : 0;
    }

    public synchronized void resetAdPosition() {
        firstChapter = -1;
    }
}
