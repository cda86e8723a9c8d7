/*
 * Extracts the versionCode field from a PackageInfo, for use as a mapping function.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.content.pm.PackageInfo;

import com.valdanor.pinduoduo.arch.foundation.function.EFunction;

public final class VersionCodeFunction implements EFunction {

    public static final VersionCodeFunction INSTANCE = new VersionCodeFunction();

    @Override
    public Object apply(Object packageInfo) {
        // The int is boxed to an Integer. This legacy 32-bit field leaves out the major version
        // part of the code.
        return ((PackageInfo) packageInfo).versionCode;
    }
}
