package com.torbedor.iReader.module.idriver;

import java.util.ArrayList;

/**
 * An optional module of the app (account, main, net ...): it hands out its binder, the entry names
 * it serves and the modules it depends on.
 */
public interface IModule<T> {

    T getBinder();

    String getEnterName(String enterKey);

    void attach();

    void dettach();

    ArrayList<String> dependency();
}
