/*
 * Holds a class and builds a single instance of it on the first getInstance call, through its
 * declared no-argument constructor, even a private one.
 */
package cc.dorteza.ipcinvoker.serialization;

import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

import cc.dorteza.ipcinvoker.IpcConfig;
import cc.dorteza.ipcinvoker.log.IpcLogger;

public class LazyInstance<T> {

    public volatile T instance;
    public Class<T> clazz;

    public LazyInstance(@NonNull Class<T> clazz) {
        PlaybackStateCompatApi21.newInstance(null, clazz);
        this.clazz = clazz;
    }

    public T getInstance() {
        // Double-checked locking: the volatile field lets other threads see a fully built object
        // without taking the lock.
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    // A null parameter-type array with no arguments selects the no-argument
                    // constructor.
                    instance = newInstance(clazz, null);
                }
            }
        }
        return instance;
    }

    private static <T> T newInstance(Class<T> clazz, Class<?>[] parameterTypes, Object... args) {
        if (clazz == null) {
            IpcLogger.logError("IPC.ReflectUtil", "newInstance failed, class is null or nil.");
            return null;
        }

        T instance = null;
        try {
            Constructor<T> below = clazz.getDeclaredConstructor(parameterTypes);
            below.setAccessible(true);
            instance = below.newInstance(args);
        } catch (Exception e) {
            int configValue = IpcConfig.value;
            IpcLogger.logError("IPC.ReflectUtil", "reflect error:%s", e);
        }
        // A failed construction is logged and returns null; since instance stays null, the next
        // getInstance tries again.
        return instance;
    }
}
