/*
 * Picks the app's version code, preferring the InitProvider's value and otherwise mapping a
 * Valuable of PackageInfo through VersionCodeFunction.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class VersionCodeSupplier implements Supplier {

    public final Foundation.InitProvider initProvider;
    public final Valuable valuable;

    public VersionCodeSupplier(Foundation.InitProvider initProvider, Valuable valuable) {
        this.initProvider = initProvider;
        this.valuable = valuable;
    }

    @Override
    public Object get() {
        int versionCode = initProvider.versionCode();
        // Any provider value of 0 or more wins. For example, -1 falls through to the package info,
        // and if that path fails the result is 0.
        return versionCode >= 0 ? versionCode : valuable.map(VersionCodeFunction.INSTANCE).onErrorReturn(0).get();
    }
}
