/*
 * getAppInfo ignores its provider argument and returns an empty, non-null string, matching its
 * @NonNull contract.
 */
package com.valdanor.pinduoduo.vita.comp.http;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.http.AppInfoProvider;

public final class AppInfoUtils {

    @NonNull
    public static String getAppInfo(final AppInfoProvider provider) {
        return "";
    }
}
