/*
 * Compile-time constants for the shell module's release build: debug off, package name, build
 * type.
 */
package com.android.meco.shell;

public final class ShellBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.android.meco.shell";
    public static final String BUILD_TYPE = "release";
}
