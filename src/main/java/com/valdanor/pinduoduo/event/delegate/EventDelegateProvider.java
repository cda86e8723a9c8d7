/*
 * Creates the delegate once, lazily, from the class supplied by EventServiceLoader, using a
 * double-checked lock on the provider class, and returns that same instance afterwards.
 */
package com.valdanor.pinduoduo.event.delegate;

import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.event.EventServiceLoader;

/**
 * 代理回调提供者
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventDelegateProvider {

    public static EventDelegateImpl delegate;

    public static EventDelegateImpl getDelegate() {
        if (delegate != null) {
            return delegate;
        }

        synchronized (EventDelegateProvider.class) {
            if (delegate != null) {
                return delegate;
            }

            // When no class is set or instantiation throws, the trace is printed and null is
            // returned, and the next call tries again.
            Class clazz = EventServiceLoader.service.eventDelegateClass;
            if (clazz != null) {
                try {
                    delegate = (EventDelegateImpl) clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return delegate;
        }
    }
}
