package com.valdanor.pinduoduo.scheduling;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.threadpool.ThreadBiz;

/**
 * Handler工厂接口，用于创建和管理Handler实例
 */
public interface HandlerFactory {
    
    /**
     * 获取主线程Handler
     */
    @NonNull
    ThreadHandler getHandler(@NonNull ThreadBiz bizKey);
    
    /**
     * 获取后台线程Handler
     */
    @NonNull
    ThreadHandler getBackgroundHandler(@NonNull ThreadBiz bizKey);
    
    /**
     * 创建指定Looper上的Handler
     */
    @NonNull
    ThreadHandler createHandler(@NonNull ThreadBiz bizKey, @NonNull Looper looper, @Nullable Handler.Callback callback, boolean isAnonymous, @Nullable ThreadHandler.EmptyHolder holder);
    
    /**
     * 创建命名Handler
     */
    @NonNull
    Handler createNamedHandler(@NonNull ThreadBiz bizKey, @NonNull String name, @Nullable Handler.Callback callback, boolean isAnonymous, @Nullable ThreadHandler.EmptyHolder holder);
    
    /**
     * 创建主线程Handler
     */
    @NonNull
    ThreadHandler createMainHandler(@NonNull ThreadBiz bizKey, @Nullable Handler.Callback callback, boolean isAnonymous, @Nullable ThreadHandler.EmptyHolder holder);
    
    /**
     * 在指定Looper上创建命名Handler
     */
    @NonNull
    Handler createNamedHandlerOnLooper(@NonNull ThreadBiz bizKey, @NonNull Looper looper, @NonNull String name, @Nullable Handler.Callback callback, boolean isAnonymous, @Nullable ThreadHandler.EmptyHolder holder);
}
