package com.torbedor.iReader.account;

/** An account-change callback that only cares about the moment before the change. */
public interface AccountChangeCallback extends IAccountChangeCallback {
    @Override
    default boolean onAfterAccountChange(String oldUserName, String newUserName) {
        return false;
    }
}
