/*
 * Compile-time constants for the logger module's release build: debug off, package name, build
 * type.
 */
package com.android.meco.logger;

public final class LoggerBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.android.meco.logger";
    public static final String BUILD_TYPE = "release";
}
