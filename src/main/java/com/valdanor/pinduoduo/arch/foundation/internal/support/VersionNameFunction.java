/*
 * Reads versionName from a PackageInfo, substituting "0.0.0" when the manifest declares none.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.content.pm.PackageInfo;

import com.valdanor.pinduoduo.arch.foundation.function.EFunction;

public final class VersionNameFunction implements EFunction {

    public static final VersionNameFunction INSTANCE = new VersionNameFunction();

    @Override
    public Object apply(Object packageInfo) {
        String versionName = ((PackageInfo) packageInfo).versionName;
        // This matches the fallback VersionNameSupplier uses on error, so both paths give "0.0.0".
        return versionName == null ? "0.0.0" : versionName;
    }
}
