/*
 * Reads and writes fields by name through reflection, private ones included, searching the
 * object's class and then each superclass; failures return false or null instead of throwing.
 */
package com.torbedor.iReader.hotfix;

import java.lang.reflect.Field;

/** Reflection helpers used to swap framework fields. */
public class ReflectUtil {

    /** Sets the first field called name found up the class chain; failures are ignored. */
    public static boolean setField(Object obj, String name, Object value) {
        if (obj == null || name == null) {
            return false;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                f.set(obj, value);
                return true;
            } catch (NoSuchFieldException e) {
                // Only a missing field moves the search up; the loop ends after Object, whose
                // superclass is null.
                clazz = clazz.getSuperclass();
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    public static Object getField(Object obj, String name) {
        if (obj == null || name == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field f = clazz.getDeclaredField(name);
                f.setAccessible(true);
                // A null result cannot tell a field holding null from a failed lookup.
                return f.get(obj);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
}
