package com.torbedor.iReader.read.ui.manager;

/** Remembers whether the unlock choices and the direct unlock ad were shown on this read page. */
public class ReadUnlockManager {

    private static final ReadUnlockManager INSTANCE = new ReadUnlockManager();

    private boolean unlockExposed;
    private boolean adExposed;

    public static ReadUnlockManager getInstance() {
        return INSTANCE;
    }

    public boolean isUnlockExposed() {
        return unlockExposed;
    }

    public void setUnlockExposed(boolean exposed) {
        unlockExposed = exposed;
    }

    public boolean isAdExposed() {
        return adExposed;
    }

    public void setAdExposed(boolean exposed) {
        adExposed = exposed;
    }

    public void reset() {
        unlockExposed = false;
        adExposed = false;
    }
}
