package com.ap.android.trunk.sdk.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the optional SDK modules, which are looked up by name. Lookups give
 * null instead of throwing when a class or member is absent.
 */
public class RefUtils {
    public static final String TAG = "RefUtils";

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Public methods first (inherited ones too), then the class's own declared ones. */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        if (clazz == null || name == null) {
            return null;
        }
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (Throwable e) {
            try {
                Method m = clazz.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (Throwable e2) {
                return null;
            }
        }
    }

    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> c = clazz.getDeclaredConstructor(parameterTypes);
            c.setAccessible(true);
            return c;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls method on target. For a static method target may be the Class itself (or null).
     * Returns null when the call fails.
     */
    public static Object invokeMethod(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            Object receiver = Modifier.isStatic(method.getModifiers()) ? null : target;
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            LogUtils.w(TAG, "invoke " + method.getName() + " failed", e);
            return null;
        }
    }
}
