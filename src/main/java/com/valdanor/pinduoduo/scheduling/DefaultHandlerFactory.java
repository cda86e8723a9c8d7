/*
 * Hands out ThreadHandler instances keyed by ThreadBiz. getHandler and getBackgroundHandler keep
 * one handler per biz in static maps, bound either to the main looper or to a single HandlerThread
 * looper that BackgroundLooperHolder starts the first time it is used. The create methods build a
 * new handler on every call and never touch those maps.
 */
package com.valdanor.pinduoduo.scheduling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Default handlers: cached per biz on the main looper or on one shared background looper.
 */
public class DefaultHandlerFactory implements HandlerFactory {

    @Override
    @NonNull
    public ThreadHandler getHandler(@NonNull ThreadBiz threadBiz) {
        // Fast path: a handler already cached for this biz is returned without building a new one.
        ThreadHandler handler = mainInstances.get(threadBiz);
        if (handler == null) {
            // putIfAbsent followed by get makes racing callers receive the same cached handler; a
            // handler built by a thread that lost the race is discarded.
            mainInstances.putIfAbsent(threadBiz, new ThreadHandler(threadBiz, Looper.getMainLooper()));
            handler = mainInstances.get(threadBiz);
        }
        return handler;
    }

    @Override
    @NonNull
    public ThreadHandler getBackgroundHandler(@NonNull ThreadBiz threadBiz) {
        ThreadHandler handler = backgroundInstances.get(threadBiz);
        if (handler == null) {
            // The first use of BackgroundLooperHolder here starts its HandlerThread, once per
            // process.
            backgroundInstances.putIfAbsent(threadBiz, new ThreadHandler(threadBiz, BackgroundLooperHolder.looper));
            handler = backgroundInstances.get(threadBiz);
        }
        return handler;
    }

    @NonNull
    @Override
    public ThreadHandler createHandler(@NonNull ThreadBiz threadBiz,
                                       @NonNull Looper looper,
                                       @Nullable Handler.Callback callback,
                                       boolean async,
                                       @Nullable ThreadHandler.EmptyHolder emptyHolder) {
        return new ThreadHandler(looper, callback, async);
    }

    @NonNull
    @Override
    public Handler createNamedHandler(@NonNull ThreadBiz threadBiz,
                                      @NonNull String name,
                                      @Nullable Handler.Callback callback,
                                      boolean async,
                                      @Nullable ThreadHandler.EmptyHolder emptyHolder) {
        // Not cached: each call returns a new MessageHandler on the shared background looper.
        return new ThreadHandler.MessageHandler(BackgroundLooperHolder.looper, callback);
    }

    @NonNull
    @Override
    public ThreadHandler createMainHandler(@NonNull ThreadBiz threadBiz,
                                           @Nullable Handler.Callback callback,
                                           boolean async,
                                           @Nullable ThreadHandler.EmptyHolder emptyHolder) {
        return new ThreadHandler(BackgroundLooperHolder.looper, callback, async);
    }

    @NonNull
    @Override
    public Handler createNamedHandlerOnLooper(@NonNull ThreadBiz threadBiz,
                                              @NonNull Looper looper,
                                              @NonNull String name,
                                              @Nullable Handler.Callback callback,
                                              boolean async,
                                              @Nullable ThreadHandler.EmptyHolder emptyHolder) {
        return new ThreadHandler.MessageHandler(looper, callback);
    }

    /**
     * Static, so both caches are shared by every factory instance and hold their handlers for the
     * life of the process.
     */
    @NonNull
    public static final ConcurrentHashMap<ThreadBiz, ThreadHandler> mainInstances = new ConcurrentHashMap<>();

    @NonNull
    public static final ConcurrentHashMap<ThreadBiz, ThreadHandler> backgroundInstances = new ConcurrentHashMap<>();

    public static class BackgroundLooperHolder {
        @NonNull
        public static final Looper looper;

        static {
            // getLooper blocks until the started thread has prepared its looper, so the field is
            // set to a live looper by the end of this block.
            HandlerThread handlerThread = new HandlerThread(ThreadBiz.Reserved.getShortName() + "#HT");
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
    }

}
