package com.valdanor.pinduoduo.basekit.commonutil;

import android.app.ActivityManager;
import android.content.Context;

import com.valdanor.pinduoduo.arch.foundation.internal.Utils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

/**
 * What the app knows of its own process.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** The name of the current process, or null when it can't be found. */
    public static String getProcessName(Context context) {
        return Utils.getProcessName(context);
    }

    /** Whether a process of this app is in the foreground now. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // An empty process list gives false.
        for (ActivityManager.RunningAppProcessInfo process : SensitiveApi.getRunningAppProcesses(manager)) {
            // Only IMPORTANCE_FOREGROUND counts, not merely visible. The prefix test matches the
            // main process and any "package:name" subprocess.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName != null && process.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }
}
