package com.valdanor.basiccomponent.titan.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Titan's threads: the main thread, one thread for push callbacks, one for background work, and a
 * thread of its own for each numbered worker (0 is the logic thread), started on first use.
 */
public final class ThreadRegistry {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This map is used only under the class lock in worker(). Each id keeps one looper, and
     * nothing here ever quits its thread.
     */
    private static final Map<Integer, Looper> workers = new HashMap<>();
    /**
     * Negative ids keep these two threads apart from the numbered workers. A worker id of -1 or -2
     * would share them.
     */
    private static final int PUSH_THREAD = -1;
    private static final int BACKGROUND_THREAD = -2;

    /** Gets the messages of a handler that {@link #attachHandler(int, Callback)} made. */
    public interface Callback {
        void handleMessage(Message msg);
    }

    private ThreadRegistry() {
    }

    private static synchronized Looper worker(int id) {
        Looper looper = workers.get(id);
        if (looper == null) {
            looper = createCustomThread();
            workers.put(id, looper);
        }
        return looper;
    }

    /** A new thread of its own; its looper. */
    @NonNull
    public static Looper createCustomThread() {
        // The thread is not kept in workers, so only the caller can quit its looper. All such
        // threads carry the same name.
        HandlerThread thread = new HandlerThread("Titan#custom");
        thread.start();
        // getLooper blocks until the new thread has made its looper.
        return thread.getLooper();
    }

    @NonNull
    public static Handler attachHandler(@NonNull Looper looper) {
        return new Handler(looper);
    }

    @NonNull
    public static Handler attachHandler(int id) {
        // A new Handler is made on each call, but every handler for one id runs on the same
        // thread, one message at a time.
        return new Handler(worker(id));
    }

    @NonNull
    public static Handler attachHandler(int id, @NonNull final Callback callback) {
        return new Handler(worker(id)) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                callback.handleMessage(msg);
            }
        };
    }

    public static void dispatchInMainThread(@NonNull Runnable task) {
        mainHandler.post(task);
    }

    public static void dispatchInPushHandlerThread(@NonNull Runnable task) {
        attachHandler(PUSH_THREAD).post(task);
    }

    public static void dispatchToBackgroundThread(@NonNull Runnable task) {
        attachHandler(BACKGROUND_THREAD).post(task);
    }

    public static void dispatchToBackgroundThread(@NonNull Runnable task, long delayMs) {
        // delayMs is counted from now on the uptime clock, which stops while the device sleeps.
        attachHandler(BACKGROUND_THREAD).postDelayed(task, delayMs);
    }
}
