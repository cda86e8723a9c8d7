/*
 * Reports initialization failures to logcat at warning level under the tag "InitCallback", with
 * the event as the message and the exception's stack trace.
 */
package com.valdanor.pinduoduo.init.support;

import android.util.Log;

import com.valdanor.pinduoduo.arch.foundation.Foundation;

public final class LogInitCallback implements Foundation.InitCallback {

    public static final LogInitCallback INSTANCE = new LogInitCallback();

    @Override
    public void onException(String event, Exception e) {
        Log.w("InitCallback", event, e);
    }
}
