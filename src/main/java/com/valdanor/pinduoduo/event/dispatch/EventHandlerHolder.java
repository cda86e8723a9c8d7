/*
 * Holds one shared EventHandler in a public static field that stays null until something assigns
 * it.
 */
package com.valdanor.pinduoduo.event.dispatch;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventHandlerHolder {
    public static EventHandler eventHandler;
}
