package com.valdanor.pinduoduo.scheduling;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.Future;

/**
 * 线程池执行器接口
 */
public interface ThreadExecutor {
    
    /**
     * 提交任务到线程池
     */
    @NonNull
    Future<?> submit(@NonNull ThreadBiz bizKey, @NonNull String name, @NonNull Runnable runnable);
    
    /**
     * 直接执行任务
     */
    void execute(@NonNull ThreadBiz bizKey, @NonNull String name, @NonNull Runnable runnable);
}
