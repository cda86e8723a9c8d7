/*
 * Offers one process-wide front for thread scheduling: every instance method, including the extra
 * convenience names, ends in a call on the ThreadManager held in delegate. The constructor creates
 * that manager by reflection from ThreadPoolManagerImpl. getInstance and the nested holder classes
 * all hand out the instance created when InstanceHolder is first initialized. Callers such as
 * FinalizeWatcher reach it through InstanceHolder.INSTANCE and post work on sub-thread queues.
 */
package com.valdanor.pinduoduo.scheduling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadPoolDelegate implements ThreadManager {
    /**
     * Public and not final: assigning another manager reroutes every call, but handler keeps the
     * one read from the first implementation.
     */
    @NonNull
    public ThreadManager delegate;

    /**
     * The same front under the other names callers reach it by.
     */
    @NonNull
    public final ThreadPoolDelegate executor = this;
    @NonNull
    public final ThreadPoolDelegate threadPool = this;
    @NonNull
    public final ThreadPoolDelegate scheduler = this;
    @NonNull
    public final ThreadPoolDelegate subThreadPool = this;


    /**
     * JVM class initialization builds INSTANCE once, lazily and thread-safely, on first access to
     * this holder; the field is not final, so it can be replaced later.
     */
    public static class InstanceHolder {
        public static ThreadPoolDelegate INSTANCE = new ThreadPoolDelegate();
    }

    public static class Holder {
        /**
         * Each copy is read when its own holder class initializes, so if InstanceHolder.INSTANCE
         * is reassigned afterwards, Holder, Pusher and SingletonHolder keep the older object.
         */
        public static final ThreadPoolDelegate INSTANCE = InstanceHolder.INSTANCE;
        public static final ThreadPoolDelegate instance = InstanceHolder.INSTANCE;
    }

    public static class Pusher {
        public static final ThreadPoolDelegate INSTANCE = InstanceHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static final ThreadPoolDelegate INSTANCE = InstanceHolder.INSTANCE;
    }

    @NonNull
    public static ThreadPoolDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * If this constructor throws, InstanceHolder's initialization fails: the first access gets
     * ExceptionInInitializerError and later accesses get NoClassDefFoundError.
     */
    private ThreadPoolDelegate() {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure,
            // including an Error, is caught and logged, and the finally block then turns a
            // still-null delegate into IllegalStateException.
            delegate = ThreadPoolManagerImpl.class.newInstance();
        } catch (IllegalAccessException e) {
            Log.e("ThreadPool.API", "newInstance", e);
        } catch (InstantiationException e) {
            Log.e("ThreadPool.API", "newInstance", e);
        } catch (Throwable e) {
            Log.e("ThreadPool.API", "newInstance ", e);
        } finally {
            if (delegate == null) {
                throw new IllegalStateException("No implementation found for threadpool");
            }
        }
        // Runs only after the finally check, so delegate is non-null. The cast holds because
        // delegate came from ThreadPoolManagerImpl, and the handler is read from that
        // implementation's own handler object.
        handler = ((ThreadPoolManagerImpl) delegate).handler.handler;
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler getHandler(@NonNull ThreadBiz threadBiz) {
        return delegate.getHandler(threadBiz);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler getBackgroundHandler(@NonNull ThreadBiz threadBiz) {
        return delegate.getBackgroundHandler(threadBiz);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> scheduleTask(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, long delayInMilliseconds) {
        return delegate.scheduleTask(biz, name, runnable, delayInMilliseconds);
    }

    @Override
    public void execute(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        delegate.execute(biz, name, runnable);
    }

    @Deprecated
    @NonNull
    @Override
    public HandlerThread getHandlerThread(@NonNull ThreadBiz threadBiz, @NonNull String name) {
        return delegate.getHandlerThread(threadBiz, name);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createHandler(@NonNull ThreadBiz threadBiz, @NonNull Looper looper, boolean isBackGround) {
        // This overload takes a boolean; the three-argument createHandler near the end takes a
        // MessageCallback and goes to createHandlerWithLooperCallback.
        return delegate.createHandler(threadBiz, looper, isBackGround);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createHandlerOnLooper(@NonNull ThreadBiz threadBiz, @NonNull Looper looper) {
        return delegate.createHandlerOnLooper(threadBiz, looper);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadExecutor getSubThreadExecutor(@NonNull SubThreadBiz subThreadBiz) {
        return delegate.getSubThreadExecutor(subThreadBiz);
    }

    @NonNull
    @Override
    public TaskQueue getSubThreadHandler(@NonNull SubThreadBiz biz) {
        // Returns the task queue of one sub-thread business; FinalizeWatcher posts its watcher
        // task onto the AutoCleaner queue from here.
        return delegate.getSubThreadHandler(biz);
    }

    @Override
    public void postToMain(@NonNull ThreadBiz threadBiz, @NonNull String name, @NonNull Runnable runnable) {
        delegate.postToMain(threadBiz, name, runnable);
    }

    @NonNull
    @Override
    public HandlerThread createHandlerThread(@NonNull SubThreadBiz biz) {
        return delegate.createHandlerThread(biz);
    }

    @Deprecated
    @NonNull
    @Override
    public ScheduledFuture<?> scheduleWithUnit(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, long delay, @NonNull TimeUnit unit) {
        return delegate.scheduleWithUnit(biz, name, runnable, delay, unit);
    }

    @Override
    public void postDelayed(@NonNull ThreadBiz threadBiz, @NonNull String name, @NonNull Runnable runnable, long delayedMilliSeconds) {
        delegate.postDelayed(threadBiz, name, runnable, delayedMilliSeconds);
    }

    @Deprecated
    @NonNull
    @Override
    public HandlerThread getSubHandlerThread(@NonNull SubThreadBiz subThreadBiz, boolean isBackGround) {
        return delegate.getSubHandlerThread(subThreadBiz, isBackGround);
    }

    @Override
    public void removeCallbacks(@NonNull Runnable runnable) {
        delegate.removeCallbacks(runnable);
    }

    @Override
    public void postTask(@NonNull SubThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, boolean isSpare) {
        // isSpare is passed through as given; postSubTaskDefault and subTask below fix it to
        // false.
        delegate.postTask(biz, name, runnable, isSpare);
    }

    @NonNull
    @Override
    public HandlerThread acquireHandlerThread(@NonNull SubThreadBiz biz, @NonNull String name) {
        return delegate.acquireHandlerThread(biz, name);
    }

    @NonNull
    @Override
    public ThreadExecutor getReservedExecutor() {
        return delegate.getReservedExecutor();
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createHandlerWithCallback(@NonNull ThreadBiz threadBiz, @NonNull ThreadHandler.MessageCallback callback) {
        return delegate.createHandlerWithCallback(threadBiz, callback);
    }

    @Deprecated
    @NonNull
    @Override
    public HandlerThread getSubHandlerThreadStarted(@NonNull SubThreadBiz subThreadBiz) {
        return delegate.getSubHandlerThreadStarted(subThreadBiz);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createHandlerWithListener(@NonNull ThreadBiz threadBiz, @NonNull ThreadHandler.MessageListener listener) {
        return delegate.createHandlerWithListener(threadBiz, listener);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createHandlerWithLooperCallback(@NonNull ThreadBiz threadBiz, @NonNull Looper looper, @NonNull ThreadHandler.MessageCallback callback) {
        return delegate.createHandlerWithLooperCallback(threadBiz, looper, callback);
    }

    @NonNull
    @Override
    public Thread newNamedThread(@NonNull SubThreadBiz biz, @NonNull Runnable runnable) {
        return delegate.newNamedThread(biz, runnable);
    }

    @Override
    public void executeReserved(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        delegate.executeReserved(biz, name, runnable);
    }

    @Deprecated
    @NonNull
    @Override
    public ThreadHandler createMainHandler(@NonNull ThreadBiz threadBiz) {
        return delegate.createMainHandler(threadBiz);
    }

    public void postSubTaskDefault(@NonNull SubThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        // Same call as subTask: a sub-thread post with isSpare false.
        delegate.postTask(biz, name, runnable, false);
    }

    /**
     * The main-looper handler that postToMain, postDelayed and removeCallbacks use.
     */
    @NonNull
    public final Handler handler;

    public void executeTask(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        // Same call as execute, under another name.
        delegate.execute(biz, name, runnable);
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        delegate.postToMain(biz, name, runnable);
    }

    public void scheduleOnMainThread(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        // Despite the name, nothing is delayed: this is the same postToMain call as post.
        delegate.postToMain(biz, name, runnable);
    }

    /**
     * Drops the task if it still waits on the main thread.
     */
    public void removeTask(@NonNull Runnable runnable) {
        delegate.removeCallbacks(runnable);
    }

    @NonNull
    public ScheduledFuture<?> runAsyncDelayedTask(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, long delayMs) {
        // Equivalent to the four-argument scheduleTask: delayMs is in milliseconds and the
        // returned future comes from the delegate.
        return delegate.scheduleTask(biz, name, runnable, delayMs);
    }

    @NonNull
    public ScheduledFuture<?> scheduleDelayed(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, long delay, @NonNull TimeUnit unit) {
        // Same forwarding as the five-argument scheduleTask below, both reaching the deprecated
        // scheduleWithUnit.
        return delegate.scheduleWithUnit(biz, name, runnable, delay, unit);
    }

    @NonNull
    public ScheduledFuture<?> scheduleTask(@NonNull ThreadBiz biz, @NonNull String name, @NonNull Runnable runnable, long delay, @NonNull TimeUnit unit) {
        return delegate.scheduleWithUnit(biz, name, runnable, delay, unit);
    }

    public void subTask(@NonNull SubThreadBiz biz, @NonNull String name, @NonNull Runnable runnable) {
        delegate.postTask(biz, name, runnable, false);
    }

    @NonNull
    public HandlerThread obtainHandlerThread(@NonNull SubThreadBiz biz) {
        // Forwards to getSubHandlerThreadStarted rather than createHandlerThread, though both take
        // only a SubThreadBiz.
        return delegate.getSubHandlerThreadStarted(biz);
    }

    /**
     * A handler of biz on the shared background thread.
     */
    @NonNull
    public ThreadHandler createHandler(@NonNull ThreadBiz biz) {
        // Reading BackgroundLooperHolder.looper initializes that holder on the first call, and
        // every handler made here shares its looper. getBackgroundHandler, by contrast, leaves the
        // choice to the delegate.
        return delegate.createHandlerOnLooper(biz, DefaultHandlerFactory.BackgroundLooperHolder.looper);
    }

    @NonNull
    public ThreadHandler newHandler(@NonNull ThreadBiz biz) {
        // Alias of createHandler(biz), so it uses the same background looper.
        return createHandler(biz);
    }

    @NonNull
    public ThreadHandler createHandler(@NonNull ThreadBiz biz, @NonNull ThreadHandler.MessageCallback callback) {
        // Overload chosen by a MessageCallback second argument; no looper is passed, leaving any
        // looper choice to createHandlerWithCallback.
        return delegate.createHandlerWithCallback(biz, callback);
    }

    @NonNull
    public ThreadHandler createHandler(@NonNull ThreadBiz biz, @NonNull Looper looper, @NonNull ThreadHandler.MessageCallback callback) {
        // With a looper and a MessageCallback this overload wins; passing a boolean instead
        // selects the interface createHandler above.
        return delegate.createHandlerWithLooperCallback(biz, looper, callback);
    }
}
