package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/** An ad item that carries one parameter string to the code that fills it. */
public class JNIAdItemParams extends JNIAdItem {
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
