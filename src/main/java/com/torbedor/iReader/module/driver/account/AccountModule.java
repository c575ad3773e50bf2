/*
 * Plugs the account feature into IModule: getBinder creates a new AccountBinder per call, and
 * attach and dettach do nothing.
 */
package com.torbedor.iReader.module.driver.account;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import accountbinder.AccountBinder;

public class AccountModule implements IModule<AccountBinder> {

    @Override
    public AccountBinder getBinder() {
        return new AccountBinder();
    }

    @Override
    public String getEnterName(String enterKey) {
        return null;
    }

    @Override
    public void attach() {

    }

    @Override
    public void dettach() {

    }

    @Override
    public ArrayList<String> dependency() {
        // Null, not an empty list, so iterating the result directly throws NullPointerException.
        return null;
    }
}
