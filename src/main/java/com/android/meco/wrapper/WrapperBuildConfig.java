/*
 * Compile-time constants for the wrapper module's release build: debug off, package name, build
 * type.
 */
package com.android.meco.wrapper;

public final class WrapperBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.android.meco.wrapper";
    public static final String BUILD_TYPE = "release";
}
