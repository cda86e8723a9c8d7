/*
 * Produces a Gson that pretty-prints its output and writes null fields.
 */
package com.valdanor.pinduoduo.init.support;

import com.google.gson.GsonBuilder;
import com.valdanor.pinduoduo.arch.foundation.function.Function;

public final class GsonPrettyPrinter implements Function {

    public static final GsonPrettyPrinter INSTANCE = new GsonPrettyPrinter();

    @Override
    public Object apply(Object o) {
        // The argument is ignored, and a new Gson is built on each call.
        return new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    }
}
