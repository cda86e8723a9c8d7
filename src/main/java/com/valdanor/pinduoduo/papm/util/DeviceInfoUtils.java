/*
 * Reads device and app facts for reports from the file system, ActivityManager, StatFs, secure
 * settings and build info. Memory figures are fetched once and kept in static fields, with a
 * nonzero totalMemory marking them as loaded. The device id is cached in androidId once a
 * non-empty value is read. The storage helpers report on the data partition.
 */
package com.valdanor.pinduoduo.papm.util;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.foundation.Foundation;

import app.obtedor.util.PapmUtils;

import java.io.File;
import java.util.UUID;

public class DeviceInfoUtils {
    /**
     * Returns true as soon as any listed path exists. Only existence is checked.
     */
    public static boolean isRooted() {
        final String pathSu = "su";
        final String[] pathsThatCouldContainSu = {
                "/system/app/Superuser.apk",// 这个是最经典的
                "/sbin/" + pathSu,
                "/system/bin/" + pathSu,
                "/system/xbin/" + pathSu,
                "/data/local/xbin/" + pathSu,
                "/data/local/bin/" + pathSu,
                "/system/sd/xbin/" + pathSu,        // 以下是其他常见目录
                "/system/bin/failsafe/" + pathSu,
                "/data/local/" + pathSu,
                "/su/bin/" + pathSu
        };

        for (String pathThatCouldContainSu : pathsThatCouldContainSu) {
            if (new File(pathThatCouldContainSu).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * These three fields are filled together by getTotalMemory. A totalMemory of 0 means they have
     * not been read yet.
     */
    public static long totalMemory = 0;
    public static long lowMemoryThreshold = 0;
    public static int memoryClass = 0;
    /**
     * The first call fills all three fields, and later calls return the cached totalMemory without
     * refreshing the other two. memoryClass is in megabytes: a maxMemory of 536870912 gives 512.
     * When maxMemory reports Long.MAX_VALUE, meaning no heap limit, ActivityManager's memory class
     * is used instead.
     */
    public static long getTotalMemory(final Context context) {
        if (0 != totalMemory) {
            return totalMemory;
        }

        long ts = System.currentTimeMillis();

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        final ActivityManager manager =
                (ActivityManager) SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memInfo);
        totalMemory = memInfo.totalMem;
        lowMemoryThreshold = memInfo.threshold;
        long heapMax = Runtime.getRuntime().maxMemory();

        if (heapMax == Long.MAX_VALUE) {
            memoryClass = manager.getMemoryClass();
        } else {
            memoryClass = (int) (heapMax / (1024 * 1024L));
        }


        ts = System.currentTimeMillis() - ts;
        String msg = new StringBuilder("getTotalMemory cost:").append(ts)
                .append(", total_mem:").append(totalMemory)
                .append(", LowMemoryThresold:").append(lowMemoryThreshold)
                .append(", Memory Class:").append(memoryClass)
                .toString();
        PapmUtils.logInfo("Papm.DeviceUtil", msg);
        return totalMemory;
    }

    /**
     * 获取手机磁盘总大小
     *
     * @return long
     */
    public static long getTotalStorage() {
        // Both values are long before multiplying, so large partitions don't overflow an int.
        // Unlike getAvailableStorage, exceptions from StatFs propagate to the caller.
        String dataPath = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(dataPath);

        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getBlockCount();
        return (blocks * blockSize);
    }

    /**
     * 获取手机可用磁盘容量
     *
     * @return long
     */
    public static long getAvailableStorage() {
        // Any failure returns 0.
        long ret = 0;
        try {
            String dataPath = Environment.getDataDirectory().getPath();
            StatFs statFs = new StatFs(dataPath);

            long blockSize = statFs.getBlockSize();
            long availBlocks = statFs.getAvailableBlocks();
            ret = (availBlocks * blockSize);
        } catch (Throwable ignored) {

        }

        return ret;
    }

    /**
     * Reads availMem in bytes fresh on each call, with no caching.
     */
    public static long getAvailMemory(final Context context) {

        ActivityManager am = (ActivityManager) SensitiveApi.getSystemService(context,
                Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }


    /**
     * The device maker's brand, e.g. "Xiaomi"; "unknown" when the system does not say.
     */
    @NonNull
    public static String getBrand() {
        return TextUtils.isEmpty(android.os.Build.BRAND) ? "unknown" : android.os.Build.BRAND;
    }

    /**
     * The channel the app was built for; "gw" (the official site) when the build names none.
     */
    @NonNull
    public static String getChannel() {
        String channel = Foundation.instance().appTools().channelV2().get();
        // "UNKNOWN" is compared case-sensitively.
        return TextUtils.isEmpty(channel) || "UNKNOWN".equals(channel) ? "gw" : channel;
    }

    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        // Returns the cached androidId if set. Otherwise it reads the secure "android_id" setting,
        // trying a second time if the first read is empty, and caches any non-empty result. If
        // both reads are empty, it returns a random 32-hex-character UUID with the dashes removed.
        // That UUID is not cached, so each such call yields a different id.
        String deviceId = androidId;
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = SensitiveApi.getSecureString(context.getContentResolver(),
                        "android_id");
            } catch (Exception ignored) {
            }

            if (!TextUtils.isEmpty(deviceId)) {
                androidId = deviceId;
            } else {
                deviceId = "";
                try {
                    deviceId = SensitiveApi.getSecureString(context.getContentResolver(),
                            "android_id");
                } catch (Exception ignored) {
                }

                if (!TextUtils.isEmpty(deviceId)) {
                    androidId = deviceId;
                }
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replaceAll("-", "");
        }
        return deviceId;
    }

    /** Bytes the app keeps in its data folder. */
    public static long getDataStorageSize(Context context) {
        // Context.getDataDir is available from API 24.
        return CommandCommands.getDirSize(context.getDataDir());
    }

    /**
     * Filled by getDeviceId after the first successful read.
     */
    public static String androidId = "";
    public static Boolean cachedFlag = null;
}
