/*
 * Runnable carrying a value in result, which getResult returns after run.
 */
package com.valdanor.basiccomponent.titan.thread;

public abstract class ResultRunnable<T> implements Runnable {

    public T result;

    public T getResult() {
        return result;
    }

    public abstract void setResult(T result);

}
