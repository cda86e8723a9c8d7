package com.valdanor.pinduoduo.appcore.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.logger.Log;

public class AppInfo {
    public static boolean initialized;

    public static int versionCode;

    public static String versionName;

    /**
     * A snapshot other than EMPTY takes priority over the package-manager values. The check uses
     * reference identity with EMPTY, not the field values.
     */
    public static Snapshot cached = Snapshot.EMPTY;

    /** What the build stamps into the app; start-up fills it in (loadBuildInfo), and it stays empty until then. */
    public static final BuildInfo buildInfo = new BuildInfo();

    public static int getVersionCode() {
        if (cached != Snapshot.EMPTY) {
            return cached.code;
        }
        // The lookup is repeated on every call until one succeeds. Until then, versionCode is 0
        // and versionName is null, even though the getter is marked @NonNull.
        if (!initialized) {
            Context ctx = CommandCommands.appContext;
            loadPackageInfo(ctx);
        }
        return versionCode;
    }

    public static @NonNull String getVersionName() {
        if (cached != Snapshot.EMPTY) {
            return cached.name;
        }
        if (!initialized) {
            Context ctx = CommandCommands.appContext;
            loadPackageInfo(ctx);
        }
        return versionName;
    }

    /**
     * initialized is only set when PackageInfo is non-null. No synchronization is used, so
     * concurrent first calls may each query the package manager.
     */
    public static final void loadPackageInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                versionCode = info.versionCode;
                versionName = info.versionName;
                initialized = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.log("SDK.AppCore", "getPackageInfo error : %s", e);
        }
    }

    /**
     * Fills buildInfo from the manifest's meta-data (buildNumber, buildFlavor, gitRev, appChannel),
     * which the build stamps beside the version; a missing key leaves its field empty.
     */
    public static final void loadBuildInfo(@NonNull Bundle stamp) {
        buildInfo.buildNumber = stamped(stamp, "buildNumber");
        buildInfo.buildFlavor = stamped(stamp, "buildFlavor");
        buildInfo.gitRev = stamped(stamp, "gitRev");
        buildInfo.appChannel = stamped(stamp, "appChannel");
    }

    /** A number such as the build number is kept as a number in the meta-data: read as text. */
    private static String stamped(Bundle stamp, String key) {
        Object value = stamp.get(key);
        return value == null ? "" : value.toString();
    }

    public static final class Snapshot {

        public static Snapshot EMPTY = new Snapshot();

        public int code;

        public String name;

        public String extra;

        public String detail;

        public String path;


    }

    public static final class BuildInfo {
        public String buildNumber = "";

        public String buildFlavor = "";

        public String gitRev = "";

        public String appChannel = "";
    }
}
