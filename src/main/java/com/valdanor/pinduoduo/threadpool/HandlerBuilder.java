/*
 * Builds thread handlers tagged with a business type, on the main looper, a chosen looper or a
 * background thread, and hands every creation to one shared HandlerFactory. A builder fixes its
 * type and biz when constructed and may also carry a looper and a callback. build and buildHandler
 * then choose the factory method from the type. getCreator creates a DefaultHandlerFactory lazily
 * on first use. The static helpers return that factory's background handler for a biz.
 */
package com.valdanor.pinduoduo.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.scheduling.DefaultHandlerFactory;
import com.valdanor.pinduoduo.scheduling.HandlerFactory;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

/**
 * Handler构建器：按业务类型创建Handler。
 */
public class HandlerBuilder {
    @NonNull
    public final HandlerType type;
    @NonNull
    public Looper looper = Looper.getMainLooper();
    @NonNull
    public final ThreadBiz biz;
    /**
     * Handed unchanged to every factory call; it stays null unless assigned.
     */
    @Nullable
    public Handler.Callback callback;
    @NonNull
    public static HandlerFactory creator;
    public static Object lock = new Object();

    public enum HandlerType {
        /**
         * 主线程的Looper
         */
        Main,

        /**
         * 后台工作线程
         */
        Work,

        /**
         * 通用类型，可以创建在任意的Looper。
         */
        Normal
    }

    public HandlerBuilder(@NonNull HandlerType type, @NonNull ThreadBiz biz) {
        this.type = type;
        this.biz = biz;
    }

    public HandlerBuilder(@NonNull HandlerType type, @NonNull ThreadBiz biz, @NonNull Looper looper) {
        this.type = type;
        this.biz = biz;
        this.looper = looper;
    }

    @NonNull
    public static HandlerBuilder createWithLooper(@NonNull final ThreadBiz biz, @NonNull Looper looper) {
        return new HandlerBuilder(HandlerType.Normal, biz, looper);
    }

    @NonNull
    public static HandlerBuilder createMain(@NonNull ThreadBiz biz) {
        return new HandlerBuilder(HandlerType.Main, biz);
    }

    /**
     * 请使用{@link HandlerBuilder#createHandler(ThreadBiz)}
     * @param biz 业务标识
     * @return ThreadHandler
     */
    @Deprecated
    @NonNull
    public static ThreadHandler obtain(@NonNull ThreadBiz biz) {
        return getCreator().getBackgroundHandler(biz);
    }
    
    @NonNull
    public static HandlerFactory getCreator() {
        // The outer check skips locking once the factory exists. The inner check, made under the
        // lock, stops two racing threads from each creating one.
        if (creator == null) {
            synchronized (lock) {
                if (creator == null) {
                    try {
                        creator = new DefaultHandlerFactory();
                    } catch (Exception e) {
                        Log.e("HandlerBuilder", "newInstance", e);
                    } finally {
                        // The catch only logs a failed construction, and this finally turns it
                        // into an IllegalStateException, so getCreator never returns null.
                        if (creator == null) {
                            throw new IllegalStateException("No implementation found for IHandlerCreator");
                        }
                    }
                }
            }
        }
        return creator;
    }

    @NonNull
    public ThreadHandler build() {
        // Main ignores the stored looper. Normal, and the default branch, pass the stored looper,
        // which is the main looper unless one was given.
        switch (type) {
            case Main:
                return getCreator().createHandler(biz, Looper.getMainLooper(), callback, false, null);
            case Work:
                return getCreator().createMainHandler(biz, callback, false, null);
            case Normal:
            default:
                return getCreator().createHandler(biz, looper, callback, false, null);
        }
    }

    /**
     * @param threadName 线程名，方便调试线程栈时看到是那个线程里面的Handler。
     * @return Handler
     */
    @NonNull
    public Handler buildHandler(@NonNull String threadName) {
        // Uses the same type mapping as build, but the factory also receives the thread name and
        // returns a plain Handler.
        switch (type) {
            case Main:
                return getCreator().createNamedHandlerOnLooper(biz, Looper.getMainLooper(), threadName, callback, false, null);
            case Work:
                return getCreator().createNamedHandler(biz, threadName, callback, false, null);
            case Normal:
            default:
                return getCreator().createNamedHandlerOnLooper(biz, looper, threadName, callback, false, null);
        }
    }

    /**
     * 创建默认的Handler：获取的是后台工作线程上的Handler。
     * @param biz 业务类型
     * @return handler
     */
    @NonNull
    public static ThreadHandler createHandler(@NonNull ThreadBiz biz) {
        // Makes the same call as the deprecated obtain.
        return getCreator().getBackgroundHandler(biz);
    }
}
