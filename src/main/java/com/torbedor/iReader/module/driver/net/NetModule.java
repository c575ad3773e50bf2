/*
 * Plugs the net module into IModule: getBinder hands back a NetBinder, while entry names and the
 * dependency list come back null.
 */
package com.torbedor.iReader.module.driver.net;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import netbinder.NetBinder;

public class NetModule implements IModule<NetBinder> {

    @Override
    public NetBinder getBinder() {
        // Each call constructs a new NetBinder, so two calls return distinct objects.
        return new NetBinder();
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
        return null;
    }
}
