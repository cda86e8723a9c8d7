/*
 * Contract for starting installation of a downloaded APK file, given context, intent, key and a
 * launchNow flag.
 */
package com.valdanor.app_upgrade;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.io.File;

public interface ApkInstallHandler {
    void launchInstall(@NonNull Context context, @NonNull Intent intent, @NonNull String key, @NonNull File installFile, boolean launchNow);
}
