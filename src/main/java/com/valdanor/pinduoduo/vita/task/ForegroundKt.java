/*
 * Reports background as the negation of isForeground.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.IForeground;

public final class ForegroundKt {
    public static final boolean isBackground(IForeground iForeground) {
        return !iForeground.isForeground();
    }
}
