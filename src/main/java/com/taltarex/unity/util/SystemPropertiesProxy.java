/*
 * Each call loads the class and looks up the method again, with no caching. Any failure, from
 * class loading to the invocation, yields "" or the given default instead of an exception.
 */
package com.taltarex.unity.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which apps can't call directly, by reflection.
 */
public class SystemPropertiesProxy {

    public static String Get(Context context, String key) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The method is static, so the receiver argument is ignored.
            return (String) get.invoke(clazz, key);
        } catch (Throwable throwable) {
            return "";
        }
    }

    public static int GetInt(Context context, String key, int def) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = clazz.getMethod("getInt", String.class, int.class);
            // The boxed Integer result is unboxed into the int return value.
            return (Integer) getInt.invoke(clazz, key, def);
        } catch (Throwable throwable) {
            return def;
        }
    }
}
