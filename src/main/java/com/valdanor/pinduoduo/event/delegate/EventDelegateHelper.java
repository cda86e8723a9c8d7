/*
 * Static callback hooks that each take a delegate but never read it, so callers get the same fixed
 * results whichever delegate EventDelegateProvider supplies, even a null one.
 */
package com.valdanor.pinduoduo.event.delegate;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;
import com.valdanor.pinduoduo.event.model.EventData;

/**
 * 处理各种回调
 */
public final class EventDelegateHelper {

    /**
     * Hooks that do nothing. Priority and importance are always 0, and the URL is returned
     * unchanged.
     */
    public static void onStart(EventDelegateImpl delegate) {
    }

    @PriorityDef
    public static int getPriority(EventDelegateImpl delegate, String url, EventData event) {
        // Ignores url and event, so every event gets the same priority.
        return 0;
    }

    public static int getImportance(EventDelegateImpl delegate, EventData event) {
        return 0;
    }

    /**
     * The NonNull result holds only when the caller passes a non-null url, since the argument is
     * returned as is.
     */
    @NonNull
    public static String getUrl(EventDelegateImpl delegate, String url, EventData event) {
        return url;
    }

    public static void onEventReported(EventDelegateImpl delegate, String url, int priority, EventData event) {
    }
}
