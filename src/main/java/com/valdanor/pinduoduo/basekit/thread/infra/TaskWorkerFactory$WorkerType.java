/*
 * Four worker kinds; only Single is marked as a single-thread group.
 */
package com.valdanor.pinduoduo.basekit.thread.infra;

public enum TaskWorkerFactory$WorkerType {
        Single, //单线程组
        Multi0,
        Multi1,
        Multi2,
    }
