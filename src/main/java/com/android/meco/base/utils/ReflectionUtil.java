/*
 * Reflection helpers that find constructors, fields and methods, make them accessible, and then
 * read, write or invoke them. Lookups use the getDeclared* calls and climb the superclass chain
 * until a class declares the member. If nothing declares it, the exception from the last class
 * tried, normally Object, is rethrown. Method lookup is routed by API level: below Q it calls
 * getDeclaredMethod directly. From Q on, it calls getDeclaredMethod through a Method object held
 * by a lazily built AndroidQAdapter. The invoke* wrappers share that lookup and differ only in
 * their argument checks and in how they cast the result.
 */
package com.android.meco.base.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import meco.logger.MLog;

public class ReflectionUtil {
    private static final String TAG = "Meco.ReflectionUtil";
    /**
     * Created on first use by getMethodForQ without locking, so racing threads may each build one;
     * the last write wins.
     */
    private static volatile AndroidQAdapter androidQAdapter;

    /**
     * Holds Class.getDeclaredMethod as a Method, so that Q+ lookups run as a reflective invoke
     * instead of a direct call.
     */
    public static final class AndroidQAdapter  {
        private Method getDeclaredMethod;

        public AndroidQAdapter() {
            try {
                this.getDeclaredMethod = Class.class.getMethod(
                        "getDeclaredMethod",
                        new Class[]{String.class, Class[].class});
            } catch (NoSuchMethodException ex) {
                // The field stays null on failure, and every later getMethodForQ call then throws
                // IllegalAccessException.
                MLog.e(TAG, "Reflect Class.getDeclaredMethod failed", ex);
            }
        }
    }

    /**
     * getDeclaredConstructor sees only the class's own constructors, so on a miss the search
     * retries on each superclass in turn.
     */
    public static Constructor<?> getConstructor(Class clazz, Class<?>... parameterTypes)
            throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException ex) {
            Class<?> superCls = clazz.getSuperclass();
            if (superCls != null) {
                return getConstructor(superCls, parameterTypes);
            }
            throw ex;
        }
    }

    /**
     * Walks the hierarchy like getConstructor, so a private field declared in a superclass is
     * still found when clazz is a subclass.
     */
    private static Field getField(Class clazz, String name) throws NoSuchFieldException {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ex) {
            Class superCls = clazz.getSuperclass();
            if (superCls != null) {
                return getField(superCls, name);
            }
            throw ex;
        }
    }

    public static <T> T getFieldValue(Class clazz, String name, Object paramObject) throws IllegalAccessException, NoSuchFieldException {
        T result;
        Field targetField = getField(clazz, name);
        if (targetField != null) {
            // Pass null as paramObject for a static field; the unchecked cast means a type
            // mismatch surfaces only where the caller assigns the result.
            result = (T) targetField.get(paramObject);
        } else {
            MLog.w(TAG, "getFieldValue: can not find field, fieldName %s, class %s", name, ObjectUtils.toString(clazz));
            result = null;
        }
        return result;
    }

    public static Method getMethod(Class clazz, String name, Class<?>... parameterTypes)
            throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        Method method = null;

        // Both branches search superclasses, but only the Q path turns any lookup failure into a
        // retry on the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            method = getMethodForQ(clazz, name, parameterTypes);
        } else {
            method = getMethodBelowQ(clazz, name, parameterTypes);
        }

        return method;
    }

    public static Method getMethodBelowQ(Class clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);

            return method;
        } catch (NoSuchMethodException ex) {
            Class superCls = clazz.getSuperclass();
            if (superCls != null) {
                return getMethodBelowQ(superCls, name, parameterTypes);
            }
            throw ex;
        }
    }

    public static Method getMethodForQ(Class clazz, String name, Class<?>... parameterTypes)
        throws InvocationTargetException, IllegalAccessException {
        if (androidQAdapter == null) {
            androidQAdapter = new AndroidQAdapter();
        }

        // Without the adapter's Method no lookup is possible, so the call fails at once instead of
        // recursing.
        if (androidQAdapter.getDeclaredMethod == null) {
            MLog.w(TAG, "getMethod: getDeclaredMethod is null");
            throw new IllegalAccessException("getMethod: getDeclaredMethod is null");
        }

        try {
            Method method = (Method) androidQAdapter.getDeclaredMethod.invoke(clazz, name, parameterTypes);
            method.setAccessible(true);

            return method;
        } catch (Exception ex) {
            Class superCls = clazz.getSuperclass();
            if (superCls != null) {
                return getMethodForQ(superCls, name, parameterTypes);
            }
            throw ex;
        }
    }


    public static Object invokeObjectMethod(Object target, Class clazz, String methodName, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Parameter types come from the runtime classes of args, so an Integer argument yields
        // Integer.class and will not match a method taking int.
        return invokeObjectMethod(target, clazz, methodName, getParamsType(args), args);
    }

    public static boolean invokeBooleanMethod(Object target, Class clazz, String methodName, Class<?>[] paramTypeArr, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (target == null  || clazz == null || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("target, clazz and methodName can not be NULL");
        }
        Method method = getMethod(clazz, methodName, paramTypeArr);

        // The boxed result is unboxed, so a method that returns null or a non-Boolean throws here
        // rather than in the callee.
        return (boolean) method.invoke(target, args);
    }

    public static float invokeFloatMethod(Object target, Class clazz, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (target == null  || clazz == null || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("target, clazz and methodName can not be NULL");
        }
        Method method = getMethod(clazz, methodName, parameterTypes);

        return (float) method.invoke(target, args);
    }

    public static Object invokeObjectMethod(Object target, Class clazz, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (target == null  || clazz == null || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("target, clazz and methodName can not be NULL");
        }
        Method method = getMethod(clazz, methodName, parameterTypes);

        return method.invoke(target, args);
    }

    public static Object invokeMethod(ClassLoader classLoader, String clsName, String methodName, Object... args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        if (classLoader == null || TextUtils.isEmpty(clsName) || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("classLoader, className and methodName can not be NULL");
        }
        // The class is loaded and initialised through the given loader; the method is then invoked
        // as static, with a null receiver.
        Class<?> clazz = Class.forName(clsName, true, classLoader);
        Method method = getMethod(clazz, methodName, getParamsType(args));
        return method.invoke(null, args);
    }


    public static void invokeVoidMethod(Object target, Class clazz, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (target == null  || clazz == null || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("target, clazz and methodName can not be NULL");
        }

        Method method = getMethod(clazz, methodName, parameterTypes);
        method.invoke(target, args);
    }

    public static <T> T invokeMethod(Object target, Class clazz, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Unlike the other invoke wrappers, target may be null here, which allows static methods
        // to be called through this overload.
        if (clazz == null  || TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("target, clazz and methodName can not be NULL");
        }

        Method method = getMethod(clazz, methodName, parameterTypes);
        return (T) method.invoke(target, args);
    }

    private static Class<?>[] getParamsType(Object[] args) {
        // A null args array gives null parameter types, which getDeclaredMethod treats as a
        // no-argument signature.
        if (args == null) {
            return null;
        }

        Class<?>[] typeArr = new Class[args.length];
        for (int i = 0; i < args.length; ++i) {
            // A null element in args throws NullPointerException, because its class cannot be
            // taken.
            typeArr[i] = args[i].getClass();
        }

        return typeArr;
    }


    public static void setIntField(Object object, Class clazz, String name, int value) throws Exception {
        Field field = getField(clazz, name);
        field.setAccessible(true);
        // setInt ignores object when the field is static; for an instance field, object must be an
        // instance of the declaring class.
        field.setInt(object, value);
    }


    public static void setObjectField(Object object, Class clazz, String name, Object value) throws Exception {
        Field field = getField(clazz, name);
        field.setAccessible(true);
        field.set(object, value);
    }

}
