/*
 * Reads the "volantis.subtype" entry from the app's metadata, returning an empty string when the
 * entry is absent.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.AppToolsImpl;

public final class SubtypeSupplier implements Supplier {

    public final AppToolsImpl appTools;

    public SubtypeSupplier(AppToolsImpl appTools) {
        this.appTools = appTools;
    }

    @Override
    public Object get() {
        // Bundle.getString falls back to "" when the key is missing or maps to null.
        return appTools.metaData().getString("volantis.subtype", "");
    }
}
