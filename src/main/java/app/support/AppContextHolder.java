/*
 * Holds a single static application Context that any code can set or read.
 */
package app.support;

import android.content.Context;

/**
 * Description:APP上下文容器类
 **/

public class AppContextHolder {
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }
}
