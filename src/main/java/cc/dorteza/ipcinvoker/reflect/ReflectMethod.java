/*
 * Looks up and calls a method by name and parameter types on a fixed target object. The search
 * starts at the target's runtime class and climbs through its superclasses. Lookup runs once under
 * the object's lock, and its outcome is cached whether or not a method was found.
 */
package cc.dorteza.ipcinvoker.reflect;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cc.dorteza.ipcinvoker.log.IpcLogger;

public class ReflectMethod<ReturnType> {

    public Object target;
    public Class<?>[] parameterTypes;
    public String methodName;

    public boolean resolved;
    public Method method;

    public ReflectMethod(@NonNull Object invoker, @NonNull String methodName, Class<?>... parameterTypes) {
        // Only an empty name is rejected here; a null name fails with NullPointerException on
        // isEmpty.
        if (methodName.isEmpty()) {
            throw new IllegalArgumentException("Both of invoker and methodName can not be null or nil.");
        }
        this.target = invoker;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public synchronized ReturnType invoke(boolean nullIfMissing, Object... args) throws NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        resolveMethod();
        // A null method after resolving means no class in the chain declares it, and nullIfMissing
        // chooses between a logged null and an exception.
        if (method == null) {
            if (nullIfMissing) {
                IpcLogger.logWarning("SDK.ReflectMethodSmith", "Method %s is not exists.", methodName);
                return null;
            }
            throw new NoSuchMethodException("Method " + methodName + " is not exists.");
        }
        try {
            method.setAccessible(true);
            return (ReturnType) method.invoke(target, args);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("unable to cast object");
        }
    }

    public final synchronized void resolveMethod() {
        if (resolved) {
            return;
        }

        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                // getDeclaredMethod sees private members but not inherited ones, hence the loop: a
                // private method in a superclass is found on the second pass.
                Method packaged = cls.getDeclaredMethod(methodName, parameterTypes);
                packaged.setAccessible(true);
                method = packaged;
                break;
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        // Set even when nothing matched, so a missing method is never searched for again.
        resolved = true;
    }

}
