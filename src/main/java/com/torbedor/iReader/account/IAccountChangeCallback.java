package com.torbedor.iReader.account;

/** Told before and after the signed-in account changes (an empty name means logged out). */
public interface IAccountChangeCallback {
    default boolean onBeforeAccountChange(String oldUserName, String newUserName) {
        return false;
    }

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
