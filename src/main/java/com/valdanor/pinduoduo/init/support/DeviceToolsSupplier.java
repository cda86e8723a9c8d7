/*
 * Builds a DeviceToolsImpl from a Supplier and an InitProvider captured at construction.
 */
package com.valdanor.pinduoduo.init.support;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.DeviceToolsImpl;

public final class DeviceToolsSupplier implements Supplier {

    public final Supplier supplier;
    public final Foundation.InitProvider initProvider;

    public DeviceToolsSupplier(Supplier supplier, Foundation.InitProvider initProvider) {
        this.supplier = supplier;
        this.initProvider = initProvider;
    }

    @Override
    public Object get() {
        // Each get() constructs a new DeviceToolsImpl, so any caching or sharing has to happen in
        // whoever calls get().
        return new DeviceToolsImpl(supplier, initProvider);
    }
}
