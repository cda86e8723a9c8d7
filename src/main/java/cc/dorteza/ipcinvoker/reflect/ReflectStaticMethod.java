/*
 * Resolves a method by name and parameter types, starting at a given class and climbing its
 * superclasses, then invokes it with a null receiver. Resolution happens once, inside invoke,
 * under the instance lock. invokeQuietly wraps invoke and returns null for every failure.
 */
package cc.dorteza.ipcinvoker.reflect;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cc.dorteza.ipcinvoker.log.IpcLogger;

public class ReflectStaticMethod<ReturnType> {

    public Class<?> targetClass;
    public Class<?>[] parameterTypes;
    public String methodName;

    public boolean resolved;
    public Method method;

    public ReflectStaticMethod(@NonNull Class<?> clazz, @NonNull String methodName, Class<?>... parameterTypes) {
        if (methodName.isEmpty()) {
            throw new IllegalArgumentException("Both of invoker and methodName can not be null or nil.");
        }
        this.targetClass = clazz;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public ReturnType invoke(boolean nullIfMissing, Object... args) throws NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        synchronized (this) {
            // lazy resolve method
            synchronized (this) {
                // The resolved flag is set even on a miss, so a later call goes straight to the
                // null-method check.
                if (!resolved) {
                    Class<?> cls = this.targetClass;
                    while (cls != null) {
                        try {
                            // Each failed lookup moves to the superclass; the loop ends once the
                            // chain above Object runs out.
                            Method packaged = cls.getDeclaredMethod(methodName, parameterTypes);
                            packaged.setAccessible(true);
                            method = packaged;
                            break;
                        } catch (Exception e) {
                            cls = cls.getSuperclass();
                        }
                    }
                    resolved = true;
                }
            }

            if (method == null) {
                if (nullIfMissing) {
                    IpcLogger.logWarning("SDK.ReflectStaticMethodSmith", "Method %s is not exists.", methodName);
                    return null;
                }
                throw new NoSuchMethodException("Method " + methodName + " is not exists.");
            }

            try {
                method.setAccessible(true);
                // A null receiver suits a static method; for an instance method, Method.invoke
                // throws NullPointerException.
                return (ReturnType) method.invoke(null, args);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("unable to cast object");
            }
        }
    }

    /**
     * Because nullIfMissing is true, a missing method yields null after a warning, and any
     * exception, including one thrown by the called method, also yields null.
     */
    public synchronized ReturnType invokeQuietly(Object... args) {
        try {
            return invoke(true, args);
        } catch (Exception e) {
            // Do nothing
        }
        return null;
    }
}
