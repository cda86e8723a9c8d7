package com.valdanor.pinduoduo.arch.vita.callback;

/**
 * Answer of an asynchronous request: a status code (0 or SUCCESS when it worked) and the result.
 */
public interface Callback<T> {
    /**
     * Check code before using result.
     */
    void onCallback(int code, T result);
}
