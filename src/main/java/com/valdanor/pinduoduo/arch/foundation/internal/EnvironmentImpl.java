/*
 * Holds the current environment Type behind a replaceable supplier. It starts from
 * EnvironmentTypeSupplier over the application, and setEnv swaps in a fixed value. Reads and swaps
 * synchronize on the instance, so current() never sees a half-replaced supplier.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.app.Application;

import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.CachedSupplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.internal.support.EnvironmentTypeSupplier;

/**
 * The type Environment.
 */
public class EnvironmentImpl implements Environment {
    private Supplier<Type> type;

    /**
     * Instantiates a new Environment.
     *
     * @param application the application
     */
    public EnvironmentImpl(Application application) {
        this.type = Functions.cache(new EnvironmentTypeSupplier(application));
    }

    @Override
    public synchronized Type current() {
        return type.get();
    }

    @Override
    public boolean isProd() {
        return current().isProd();
    }

    @Override
    public synchronized Environment setEnv(Type type) {
        return setEnv(Functions.just(type));
    }

    private synchronized Environment setEnv(Supplier<Type> env) {
        // A supplier that is already a CachedSupplier is kept as is, so it does not get a second
        // cache wrapper.
        type = env instanceof CachedSupplier ? env : Functions.cache(env);
        return this;
    }
}
