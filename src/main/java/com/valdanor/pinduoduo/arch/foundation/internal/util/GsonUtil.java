package com.valdanor.pinduoduo.arch.foundation.internal.util;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ConstructorConstructor;

import java.lang.reflect.Type;
import java.util.Collections;

/**
 * Gson pieces of the foundation.
 */
public final class GsonUtil {
    /** Builds instances through their constructors, with no custom creators. */
    public static final ConstructorConstructor emptyCons =
            new ConstructorConstructor(Collections.<Type, InstanceCreator<?>>emptyMap());

    private GsonUtil() {
    }

    /** A builder of the Gson that foundation hands out as its safe one. */
    public static GsonBuilder safeGson() {
        // Each call returns a new builder with no settings changed.
        return new GsonBuilder();
    }
}
