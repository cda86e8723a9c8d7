/*
 * Connects a Callable run on some thread to blocking readers: run computes the value, releases the
 * latch, then calls the onResult hook, while get waits on the latch and returns the stored value.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.util.function;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class CallableSupplier<T> implements Supplier<T>, Runnable {

    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * ok to use non-volatile: used in get + countDown
     */
    private T value;
    private Callable<T> callable;

    public CallableSupplier(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    public T get() {
        for (; ; ) {
            try {
                // Interrupts are swallowed and the wait is retried, so get returns only after run
                // has stored a non-null value.
                latch.await();
                return value;
            } catch (InterruptedException e) {
                //ignore it
            }
        }
    }

    @Override
    public void run() {
        try {
            value = callable.call();
            if (value == null) {
                throw new NullPointerException("callable return's null: " + String.valueOf(callable));
            }
            callable = null;
            latch.countDown();
            onResult(value);
        } catch (Exception e) {
        }
    }

    /**
     * Empty hook for subclasses, called after waiting readers have been released.
     */
    public void onResult(T value) {

    }

}
