package com.pridalio.android.util;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Finds a declared method of the named class and makes it accessible.
     */
    @NonNull
    public static Method getMethod(@NonNull String className, @NonNull String name, Class<?>... types)
            throws ClassNotFoundException, NoSuchMethodException {
        Method method = Class.forName(className).getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }

    /**
     * Invokes a static method.
     */
    public static Object invoke(@NonNull Method method, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(null, args);
    }
}
