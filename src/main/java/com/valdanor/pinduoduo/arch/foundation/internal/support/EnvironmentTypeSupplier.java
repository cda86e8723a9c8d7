/*
 * Classifies the app as a test or production environment from its ApplicationInfo flags, which are
 * read anew on each get().
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.app.Application;

import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class EnvironmentTypeSupplier implements Supplier {

    public final Application application;

    public EnvironmentTypeSupplier(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        int flags = application.getApplicationInfo().flags;
        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE. For example, flags 6 have it set and give
        // TEST, while flags 4 give PROD.
        return (flags & 2) != 0 ? Environment.Type.TEST : Environment.Type.PROD;
    }
}
