/*
 * Wraps a Context but answers getResources() and getClassLoader() with values captured once at
 * construction: the application context's Resources and the base context's ClassLoader. Static
 * helpers forward the application's attach and create events to APP and set fields by reflection.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.lang.reflect.Field;

/**
 * Description:把Resource以及ClassLoader提取出来单独使用。
 */

public class PluginContextWrapper extends ContextWrapper {
    public Resources   resources = null;
    public ClassLoader classLoader = null;

    public PluginContextWrapper(Context base) {
        super(base);
        this.resources = base.getApplicationContext().getResources();
        this.classLoader = base.getClassLoader();

    }

    public static void onAttachBaseContext(Application app) {
        APP.onApplicationAttachBaseContext(app);
    }

    public static void onCreate(Application app) {
        APP.onApplicationCreated(app);
    }

    /**
     * Walks from the object's runtime class up through every superclass and sets each declared
     * field with that name, so a field in a subclass and a same-named field in its superclass both
     * get the value; missing fields and access errors are ignored.
     */
    public static void setField(Object obj, String name, Object value) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            Class<?> clazz = obj.getClass();
            while (clazz != null) {
                try {
                    Field f = clazz.getDeclaredField(name);
                    if (f != null) {
                        f.setAccessible(true);
                        f.set(obj, value);
                    }
                } catch (Throwable e) {
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}
