/*
 * Holds a static shared instance reference and an executor service field.
 */
package com.valdanor.pinduoduo.network.quickcall;

import java.util.concurrent.ExecutorService;

@Deprecated
public class ExecutorSingleton {

    public static volatile ExecutorSingleton instance;

    public ExecutorService executor;
}
