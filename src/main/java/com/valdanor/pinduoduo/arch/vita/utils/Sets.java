package com.valdanor.pinduoduo.arch.vita.utils;

import java.util.Set;

/**
 * Set helpers.
 */
public final class Sets {

    private Sets() {
    }

    /**
     * Removes from target every element of toRemove; a null set changes nothing.
     */
    public static <T> void clean(Set<T> target, Set<T> toRemove) {
        if (target != null && toRemove != null) {
            // target must be mutable, since an unmodifiable set throws
            // UnsupportedOperationException here.
            target.removeAll(toRemove);
        }
    }
}
