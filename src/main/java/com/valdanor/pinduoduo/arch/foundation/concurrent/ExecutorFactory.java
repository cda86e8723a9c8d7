/*
 * Hands out two Executor views through a lazily built shared instance: immediate() runs each task
 * synchronously on the calling thread, while io() forwards each task to ThreadPoolDelegate's
 * reserved execution under ThreadBiz.Tool with the "foundation" tag.
 */
package com.valdanor.pinduoduo.arch.foundation.concurrent;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.concurrent.Executor;

/**
 * 系统线程池工厂
 */
public class ExecutorFactory {

    private static ExecutorFactory instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock after the first call, and the
     * second test inside the lock stops two racing threads from both creating an instance.
     */
    private static ExecutorFactory getInstance() {
        if (instance == null) {
            synchronized (ExecutorFactory.class) {
                if (instance == null) {
                    instance = new ExecutorFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 在当前线程执行
     *
     * @return the immediate executor
     */
    public static Executor immediate() {
        return getInstance().getImmediate();
    }

    /**
     * 获得用于执行IO相关任务的线程池
     *
     * @return the io executor
     */
    public static Executor io() {
        return getInstance().getIOExecutor();
    }

    public Executor getIOExecutor() {
        // A fresh wrapper is made on every call, but each one forwards to the same delegate.
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                ThreadPoolDelegate.InstanceHolder.INSTANCE.delegate.executeReserved(ThreadBiz.Tool, "foundation", command);
            }
        };
    }

    public Executor getImmediate() {
        return Runnable::run;
    }
}
