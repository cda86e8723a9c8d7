/*
 * Maps process names for upload records: "main" becomes the empty string and any other name is
 * returned as is. The default process name is always the empty string.
 */
package com.valdanor.pinduoduo.xlog.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ProcessNames {

    @NonNull
    public static String normalizeProcessName(UploadContext uploadContext, String processName) {
        return TextUtils.equals("main", processName) ? "" : processName;
    }

    @Nullable
    public static String defaultProcessName(UploadContext uploadContext) {
        return "";
    }
}
