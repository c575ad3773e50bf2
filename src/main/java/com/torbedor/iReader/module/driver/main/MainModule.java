/*
 * Plugs the main feature into IModule: getBinder creates a new MainBinder per call, while attach
 * and dettach do nothing.
 */
package com.torbedor.iReader.module.driver.main;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import mainbinder.MainBinder;

public class MainModule implements IModule<MainBinder> {

    @Override
    public MainBinder getBinder() {
        return new MainBinder();
    }

    @Override
    public String getEnterName(String enterKey) {
        // Null for every enterKey, including a null key.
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
        return null;
    }
}
