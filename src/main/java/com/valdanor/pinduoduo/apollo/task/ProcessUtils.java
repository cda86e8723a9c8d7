/*
 * Identifies the current process. A static initializer compares the process name with the package
 * name once, at class load, to set isMainProcess or isTitanProcess. getProcessName resolves the
 * name from several sources in turn, stopping at the first non-empty one, and keeps the result in
 * processName.
 */
package com.valdanor.pinduoduo.apollo.task;

import android.app.Application;
import android.app.PddActivityThread;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;

import java.lang.reflect.Method;

public class ProcessUtils {
    public static String processName;
    /**
     * Set only by the static block below. At most one of the two flags is true, and both stay
     * false in any other process.
     */
    public static boolean isMainProcess;
    public static boolean isTitanProcess;

    static {
        String curProcessName = PddActivityThread.currentProcessName();
        String packageName = PddActivityThread.currentPackageName();
        Logger.i("Apollo.ProcessUtils", "processName: " + curProcessName + " packageName: " + packageName);

        if (TextUtils.equals(curProcessName, packageName)) {
            isMainProcess = true;
        } else if (TextUtils.equals(curProcessName, packageName + ":titan")) {
            isTitanProcess = true;
        }
    }

    @Nullable
    public static String getProcessName() {
        // A null or empty cached value sends each call through the lookup again.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // Application.getProcessName exists only from API 28 (P). Older devices fall through to
        // reflection.
        processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        String result = null;
        try {
            // initialize=false loads the class without running its static initializer. Any
            // Throwable is logged and leaves result null.
            Class<?> localClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method mProcessName = localClass.getDeclaredMethod("currentProcessName");
            mProcessName.setAccessible(true);
            Object invokeResult = mProcessName.invoke(null);
            if (invokeResult instanceof String) {
                result = (String) invokeResult;
            }
        } catch (Throwable e) {
            Logger.e("Apollo.ProcessUtils", "getCurrentProcessNameByActivityThread exception", e);
        }
        processName = result;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // Last fallback. Its result may still be null or empty, hence @Nullable.
        processName = Foundation.instance().appTools().processName();
        return processName;
    }
}
