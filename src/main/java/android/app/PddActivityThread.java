/*
 * Wraps hidden ActivityThread calls in static helpers that catch any Throwable, log it under the
 * ActivityThread tag, and return a fallback instead of failing. A static Application set through
 * setApplication takes priority over the framework lookup in both application getters. Every
 * process name found passes through convertProcessForPlugin, so callers see the mapped names
 * rather than the short suffixes.
 */
package android.app;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

@Keep
public final class PddActivityThread {
    private static final String TAG = "ActivityThread";
    /**
     * Set only by setApplication; while it is non-null, currentApplication and getApplication
     * return it without touching ActivityThread.
     */
    public static Application application;

    /**
     * Maps three short-suffix process names of the app package to named ones; for example a name
     * ending in :p0 becomes the one ending in :titan. Any other name, and empty or null input,
     * comes back unchanged.
     */
    private static String convertProcessForPlugin(String processName) {
        if (!TextUtils.isEmpty(processName)) {
            switch (processName) {
                case "com.valdanor.pinduoduo:p0":
                    return "com.valdanor.pinduoduo:titan";
                case "com.valdanor.pinduoduo:p1":
                    return "com.valdanor.pinduoduo:lifecycle";
                case "com.valdanor.pinduoduo:p2":
                    return "com.valdanor.pinduoduo:support";
                default:
                    return processName;
            }
        }
        return processName;
    }

    @Nullable
    public static ActivityThread currentActivityThread() {
        try {
            return ActivityThread.currentActivityThread();
        } catch (Throwable th) {
            Log.e(TAG, "currentActivityThread", th);
            return null;
        }
    }

    @NonNull
    public static Application currentApplication() {
        if (application != null) {
            return application;
        }
        try {
            return ActivityThread.currentApplication();
        } catch (Throwable th) {
            Log.e(TAG, "currentApplication", th);
            // A bare Application built here has no base context attached, so it only meets the
            // non-null contract.
            return new Application();
        }
    }

    @NonNull
    public static String currentPackageName() {
        String packageName;
        try {
            packageName = ActivityThread.currentPackageName();
        } catch (Throwable th) {
            Log.e(TAG, "currentPackageName", th);
            packageName = null;
        }
        // An empty result and a failed lookup both fall back to the app's own package name.
        return TextUtils.isEmpty(packageName) ? "com.valdanor.pinduoduo" : packageName;
    }

    /**
     * Tries three sources in order and returns the first non-empty one: the current thread's own
     * process name, then the static framework lookup, then the running-process entry whose pid
     * matches this process.
     */
    @Nullable
    public static String currentProcessName() {
        String processName;
        try {
            processName = ActivityThread.currentActivityThread().getProcessName();
        } catch (Throwable th) {
            Log.e(TAG, "currentProcessName 1", th);
            processName = null;
        }
        if (!TextUtils.isEmpty(processName)) {
            return convertProcessForPlugin(processName);
        }
        try {
            String currentProcessName = ActivityThread.currentProcessName();
            if (!TextUtils.isEmpty(currentProcessName)) {
                return convertProcessForPlugin(currentProcessName);
            }
        } catch (Throwable th) {
            Log.e(TAG, "currentProcessName 2", th);
        }
        try {
            // "activity" is the activity manager's service name; both the service and the process
            // list are fetched through SensitiveApi.
            ActivityManager activityManager = (ActivityManager) SensitiveApi.getSystemService(ActivityThread.currentApplication(), "activity");
            int myPid = android.os.Process.myPid();
            // Returns on the first entry whose pid equals this process; if none matches, the
            // method falls through to the "unknown" default.
            for (ActivityManager.RunningAppProcessInfo next : SensitiveApi.getRunningAppProcesses(activityManager)) {
                if (next.pid == myPid) {
                    return convertProcessForPlugin(next.processName);
                }
            }
        } catch (Throwable th) {
            Log.e(TAG, "currentProcessName 3", th);
        }
        // processName is always empty at this point, because a non-empty value was already returned, so
        // the result is "unknown".
        if (TextUtils.isEmpty(processName)) {
            processName = "unknown";
        }
        return convertProcessForPlugin(processName);
    }

    /**
     * Same lookup order and fallbacks as currentApplication, logged under a different message.
     */
    @NonNull
    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        try {
            return ActivityThread.currentApplication();
        } catch (Throwable th) {
            Log.e(TAG, "getApplication", th);
            return new Application();
        }
    }

    @Nullable
    public static Handler getHandler(@Nullable ActivityThread activityThread) {
        // A null thread, which currentActivityThread returns on failure, gives a null handler.
        if (activityThread != null) {
            return activityThread.getHandler();
        }
        return null;
    }

    @Nullable
    public static Instrumentation getInstrumentation() {
        try {
            ActivityThread currentActivityThread = ActivityThread.currentActivityThread();
            return currentActivityThread != null ? currentActivityThread.getInstrumentation() : null;
        } catch (Throwable th) {
            Log.e(TAG, "getInstrumentation", th);
            return null;
        }
    }

    @Nullable
    public static String getInstrumentationName() {
        try {
            Instrumentation instrumentation = getInstrumentation();
            if (instrumentation != null) {
                // Returns the fully qualified class name of the active Instrumentation, or null
                // when there is none.
                return instrumentation.getClass().getName();
            }
            return null;
        } catch (Throwable th) {
            Log.e(TAG, "getInstrumentationName", th);
            return null;
        }
    }

    public static void setApplication(Application application) {
        PddActivityThread.application = application;
    }
}
