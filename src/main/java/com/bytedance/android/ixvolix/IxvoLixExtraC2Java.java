/*
 * Static entry points that forward error and metric reports to the delegate held in
 * ByteHookDelegateHolder, doing nothing while none is set. Each call reads the static field once
 * into a local, so the null check and the call use the same reference even if the field changes
 * meanwhile. Any Throwable from the delegate is caught and logged under TAG instead of reaching
 * the caller.
 */
package com.bytedance.android.ixvolix;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import extra.hook.delegate.holder.ByteHookDelegateHolder;

import java.util.HashMap;

@Keep
public class IxvoLixExtraC2Java {
    private static final String TAG = "ByteHookExtraC2Java";

    public static void reportError(int errorId, @Nullable String errorMsg, @Nullable HashMap<String, String> category, @Nullable HashMap<String, Long> metricsInt) {
        try {
            IIxvoLixExtraDelegate delegate = ByteHookDelegateHolder.delegate;
            if (null != delegate) {
                delegate.reportError(errorId, errorMsg, category, metricsInt);
            }
        } catch (Throwable e) {
            // Only the message is logged, which may be null, and the stack trace is dropped.
            Logger.e(TAG, "reportError: %s", e.getMessage());
        }
    }

    public static void reportMetrics(int bizId, @Nullable HashMap<String, String> category, @Nullable HashMap<String, String> metricsFloat, @Nullable HashMap<String, Long> metricsInt) {
        try {
            IIxvoLixExtraDelegate delegate = ByteHookDelegateHolder.delegate;
            if (null != delegate) {
                delegate.reportMetrics(bizId, category, metricsFloat, metricsInt);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "reportMetrics: %s", e.getMessage());
        }
    }

}
