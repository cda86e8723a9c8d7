/*
 * Picks the version name, preferring the InitProvider's value and otherwise reading it from a
 * Valuable of PackageInfo via VersionNameFunction.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class VersionNameSupplier implements Supplier {

    public final Foundation.InitProvider initProvider;
    public final Valuable valuable;

    public VersionNameSupplier(Foundation.InitProvider initProvider, Valuable valuable) {
        this.initProvider = initProvider;
        this.valuable = valuable;
    }

    @Override
    public Object get() {
        String versionName = initProvider.versionName();
        // Only null defers to the package info, so an empty string from the provider is kept. A
        // failed lookup yields "0.0.0", as does a missing versionName.
        return versionName != null ? versionName : valuable.map(VersionNameFunction.INSTANCE)
                .onErrorReturn("0.0.0").get();
    }
}
