/*
 * Reflection lookups that walk from the given class up through its superclasses, so private
 * members declared on a parent are found, and that make the found member accessible. getField and
 * setField build on findField and turn every failure into null or false.
 */
package com.dralaro.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具，查找时沿父类向上，失败返回 null/false
 */
public class ReflectUtil {

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Class<?> cls = clazz;
        while (cls != null) {
            try {
                // getDeclaredMethod sees only this class's own methods, private ones included; a
                // miss moves the search to the parent, and Object's null superclass ends it with
                // null.
                Method method = cls.getDeclaredMethod(name, parameterTypes);
                // If setAccessible throws, the search also moves on to the superclass.
                method.setAccessible(true);
                return method;
            } catch (Throwable e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Field findField(Class<?> clazz, String name) {
        Class<?> cls = clazz;
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        Field field = findField(target.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            // Primitives come back boxed, and a null result can mean either failure or a field
            // holding null.
            return field.get(target);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        Field field = findField(target.getClass(), name);
        if (field == null) {
            return false;
        }
        try {
            // A null value for a primitive field or a value of the wrong type throws here, which
            // returns false.
            field.set(target, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
