/*
 * Compile-time constants for this module's release build: debug off, package name, build type.
 */
package com.android.meco.dex_optimizer;

public final class DexOptimizerBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.android.meco.dex_optimizer";
    public static final String BUILD_TYPE = "release";
}
