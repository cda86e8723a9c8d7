/*
 * Tells which process the code runs in by comparing the current process name with the package
 * name. A name equal to the package name means the main process, and the package name plus
 * ":titan" means the titan process.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.app.PddActivityThread;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

/**
 * @Description 进程工具类
 */
public class ProcessUtils {

    private static final String TAG = "Vita.ProcessUtils";

    /**
     * 是否主进程
     * @return boolean
     */
    public static boolean isMainProcess() {
        try {
            String pkgName = VitaContext.getVitaProvider().getApplication().getPackageName();
            String curProcessName = PddActivityThread.currentProcessName();
            return pkgName.equals(curProcessName);
        } catch (Exception e) {
            Logger.e(TAG, "get isMainProcess exception", e);
            return false;
        }
    }

    public static boolean isTitanProcess() {
        String curProcessName = PddActivityThread.currentProcessName();
        return TextUtils.equals(curProcessName, PddActivityThread.currentPackageName() + ":titan");
    }
}
