package com.torbedor.iReader.account;

/** Told when the local data of a logged-out account has been cleared. */
public interface AccountClearListener {
    void onComplete(boolean success, int msgId);

    /** The clearing starts. */
    default void onStart() {
    }
}
