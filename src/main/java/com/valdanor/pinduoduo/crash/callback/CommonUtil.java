/*
 * Derives two identity strings for reports: a version code made by stripping the dots from the
 * app's version name, and an internal number read from the running application's manifest
 * meta-data. Each way a lookup can fail maps to its own fixed fallback string, so neither method
 * returns null.
 */
package com.valdanor.pinduoduo.crash.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obtedor.util.PapmUtils;

import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

public final class CommonUtil {
    @NonNull
    public static String getPackageIdentifier(DeviceInfoProvider deviceInfoProvider) {
        String versionName = AppInfo.getVersionName();
        if (versionName != null) {
            // Removes every dot, so "6.12.0" becomes "6120"; a null version name gives the empty
            // string.
            return versionName.replace(".", "");
        }
        return "";
    }

    @NonNull
    public static String getInternalNo(DeviceInfoProvider infoProvider) {
        final String fallback1  = "1000000000000";
        final String fallback2  = "1000000000001";
        final String fallback3  = "1000000000002";
        Context app = PapmCore.getInstance().application;
        if (app != null) {
            ApplicationInfo metaApp = null;
            final String metaDataKey = "volantis.internalNo";
            try {
                metaApp = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Throwable e) {
                PapmUtils.logWarnWithThrowable("Papm.CommonUtil","", e);
            }
            if (metaApp == null) {
                return fallback1;
            }
            if (metaApp.metaData == null) {
                return fallback2;
            }
            // Bundle.getString yields null when the key is absent or holds a non-string value, and
            // that ends at the third fallback.
            String value = metaApp.metaData.getString(metaDataKey);
            if (!TextUtils.isEmpty(value)) {
                // Strips every L wherever it appears: "12345L" gives "12345", and a value made
                // only of Ls becomes empty and also gets the third fallback.
                value = value.replace("L", "");
            }
            if (TextUtils.isEmpty(value)) {
                return fallback3;
            }
            return value;
        }
        // Reached only when the core has no application yet.
        return "1000000000003";
    }
}
