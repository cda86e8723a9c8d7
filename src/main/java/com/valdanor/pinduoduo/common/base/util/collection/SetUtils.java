package com.valdanor.pinduoduo.common.base.util.collection;

import java.util.Collections;
import java.util.Set;

/**
 * Set helpers.
 */
public final class SetUtils {
    private SetUtils() {
    }

    /** The set itself, or an empty set for null. */
    public static <T> Set<T> nullToEmptySet(Set<T> set) {
        return set == null ? Collections.<T>emptySet() : set;
    }
}
