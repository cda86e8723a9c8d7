package com.android.meco;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.android.meco";
    public static final String BUILD_TYPE = "release";
}
