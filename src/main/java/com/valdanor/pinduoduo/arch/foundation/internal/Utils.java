/*
 * Finds the current process name, first by matching this pid in ActivityManager's running process
 * list, then by reading /proc/<pid>/cmdline and trimming zero bytes at both ends. Either lookup
 * can yield null, so getProcessName can return null.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class Utils {
    public static String getProcessName(Context ctx) {
        String processName = getProcessNameByAM(ctx);
        // isEmpty covers both null and an empty name, so either one triggers the cmdline fallback.
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameByCmd();
        }
        return processName;
    }
    public static String getProcessNameByAM(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procs = SensitiveApi.getRunningAppProcesses(mActivityManager);

        // A null list, or no entry with this pid, gives null.
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procs) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static String getProcessNameByCmd() {
        try {
            // cmdline holds the process arguments separated by NUL bytes; usually the first
            // argument is the process name.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            Source source = Okio.source(file);
            Buffer collectSkipList = new Buffer();
            Objects.requireNonNull(source, "source == null");
            collectSkipList.writeAll(source);

            byte[] buffer = collectSkipList.readByteArray();

            // Example: bytes 'a','b',0 become "ab"; zero bytes inside the array are kept.
            byte[] shrinkBuffer = shrinkBytes(buffer);

            return new String(shrinkBuffer);
        }
        catch (Exception e) {
            return null;
        }
    }

    // 去掉首尾的 0 字节
    private static byte[] shrinkBytes(byte[] bytes) {
        int maxIndex = bytes.length - 1;
        int minIndex = 0;
        // Counts leading zero bytes. Example: {0,97,0,0} gives minIndex 1, the second loop lowers
        // maxIndex from 3 to 1, and the copy is {97}. For an all-zero array, the copy is empty.
        for (int b : bytes) {
            if (b != 0) {
                break;
            }
            minIndex += 1;
        }
        for (int i = maxIndex; i >= minIndex; i--) {
            if (bytes[i] != 0) {
                break;
            }
            maxIndex -= 1;
        }
        // An array with nothing to trim, including an empty one, is returned as is without
        // copying.
        if (minIndex == 0 && maxIndex == bytes.length - 1) {
            return bytes;
        } else {
            return Arrays.copyOfRange(bytes, minIndex, maxIndex + 1);
        }
    }
}
