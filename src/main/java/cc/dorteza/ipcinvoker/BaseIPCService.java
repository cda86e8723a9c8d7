package cc.dorteza.ipcinvoker;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import cc.dorteza.ipcinvoker.aidl.BridgeStub;
import cc.dorteza.ipcinvoker.aidl.IpcCallback;
import cc.dorteza.ipcinvoker.annotation.Singleton;
import cc.dorteza.ipcinvoker.log.IpcLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The service through which other processes run tasks in the process it is declared in: its
 * binder takes the task's class name and request and gives back its result.
 */
public class BaseIPCService extends Service {
    private static final String TAG = "IPC.BaseIPCService";
    /**
     * Bundle keys shared with IPCTask; both sides must use the same strings.
     */
    static final String KEY_TASK = "ipc_task";
    static final String KEY_DATA = "ipc_data";

    /** The single instance of each task class marked @Singleton. */
    private static final Map<String, IPCAsyncInvokeTask> singletons = new ConcurrentHashMap<>();

    private final InvokeBridge bridge = new InvokeBridge();

    @Override
    public IBinder onBind(Intent intent) {
        return bridge;
    }

    /** The task of the class: its single instance when marked @Singleton, else a new one. */
    @SuppressWarnings("unchecked")
    static IPCAsyncInvokeTask<Parcelable, Parcelable> task(String className) throws ReflectiveOperationException {
        // A stored singleton is returned without reflection. Classes not marked @Singleton are
        // built anew on every call.
        IPCAsyncInvokeTask task = singletons.get(className);
        if (task != null) {
            return task;
        }
        Class<?> clazz = Class.forName(className);
        java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
        // Lets a private no-arg constructor be used. A class without one throws, and run then
        // answers null.
        constructor.setAccessible(true);
        task = (IPCAsyncInvokeTask) constructor.newInstance();
        if (clazz.isAnnotationPresent(Singleton.class)) {
            // When two threads build the same singleton at once, both get the first stored
            // instance and the other one is dropped.
            IPCAsyncInvokeTask old = singletons.putIfAbsent(className, task);
            return old != null ? old : task;
        }
        return task;
    }

    /**
     * Runs the task the params name with their request; the result comes to the callback in a
     * bundle, a null one when the task cannot run.
     */
    static void run(Bundle params, IPCInvokeCallback<Bundle> callback) {
        try {
            // The bundle came through a binder; without this class loader the task's Parcelable
            // classes cannot be unmarshalled.
            params.setClassLoader(BaseIPCService.class.getClassLoader());
            Parcelable request = params.getParcelable(KEY_DATA);
            // A class that is not an IPCAsyncInvokeTask fails the cast here and ends in a null
            // result.
            task(params.getString(KEY_TASK)).invoke(request, data -> {
                Bundle result = new Bundle();
                result.putParcelable(KEY_DATA, data);
                callback.onCallback(result);
            });
        } catch (Exception e) {
            // Failures in lookup, creation or the invoke call itself all answer the callback with
            // null.
            IpcLogger.logError(TAG, "run task failed:%s", e);
            callback.onCallback(null);
        }
    }

    public static class InvokeBridge extends BridgeStub {
        /** Waits for the task's result. */
        public Bundle invokeSync(Bundle params, String processName) {
            Bundle[] result = new Bundle[1];
            // Blocks the binder thread until the task answers; a task that never calls back keeps
            // it blocked.
            CountDownLatch done = new CountDownLatch(1);
            run(params, data -> {
                result[0] = data;
                done.countDown();
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                // An interrupted wait returns what has arrived so far, null when the task has not
                // answered, and keeps the interrupt flag.
                Thread.currentThread().interrupt();
            }
            return result[0];
        }

        public void invokeAsync(Bundle params, String processName, IpcCallback callback) {
            IpcLogger.logInfo(TAG, "invokeAsync from %s", processName);
            run(params, data -> {
                // A caller that passed no callback gets no answer, but the task still runs.
                if (callback == null) {
                    return;
                }
                try {
                    callback.onCallback(data);
                } catch (RemoteException e) {
                    // A caller process that has died cannot be told, so the error is only logged.
                    IpcLogger.logError(TAG, "callback to %s failed:%s", processName, e);
                }
            });
        }
    }
}
