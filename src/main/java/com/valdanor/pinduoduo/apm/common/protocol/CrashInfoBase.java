package com.valdanor.pinduoduo.apm.common.protocol;

import app.obtedor.util.PapmUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the crash section of a report. The boxed Float and Boolean parameters allow null, and a
 * null value leaves its key out of the object.
 */
public class CrashInfoBase implements Serializable {
    public static JSONObject buildCrashInfoBase(
            String processName,
            long crashTime,
            long reportTime,
            Float freeMemory,
            Float memorySize,
            Float freeStorageSize,
            Boolean isForeground,
            String logcat,
            String liveTime,
            String crashThreadName,
            String registerData, String crashType, String exceptionName, boolean nativeCrash, String exceptionInfo, String crashNameLabel, String manufacture, String pageLog, String soInfo, String memDetail) {

        // The key order here does not follow the parameter order. JSONObject does not keep
        // insertion order anyway, so only the key names matter.
        JSONObject jsonObject = new JSONObject();

        // Of these values, only non-finite numbers make put throw. A NaN or infinite Float memory
        // value stops the remaining keys and is only logged.
        try {
            // 添加 "processName" 字段
            jsonObject.put("processName", processName);
            // 添加 "crashTime" 字段
            jsonObject.put("crashTime", crashTime);
            // 添加 "reportTime" 字段
            jsonObject.put("reportTime", reportTime);
            // 添加 "freeMemory" 字段
            jsonObject.put("freeMemory", freeMemory);
            // 添加 "memorySize" 字段
            jsonObject.put("memorySize", memorySize);
            // 添加 "freeStorageSize" 字段
            jsonObject.put("freeStorageSize", freeStorageSize);
            // 添加 "isForeground" 字段
            jsonObject.put("isForeground", isForeground);
            // 添加 "liveTime" 字段
            jsonObject.put("liveTime", liveTime);
            // 添加 "logcat" 字段
            jsonObject.put("logcat", logcat);
            // 添加 "crashThreadName" 字段
            jsonObject.put("crashThreadName", crashThreadName);
            // 添加 "registerData" 字段
            jsonObject.put("registerData", registerData);
            // 添加 "crashType" 字段
            jsonObject.put("crashType", crashType);
            // 添加 "exceptionName" 字段
            jsonObject.put("exceptionName", exceptionName);
            // 添加 "nativeCrash" 字段
            jsonObject.put("nativeCrash", nativeCrash);
            // 添加 "exceptionInfo" 字段
            jsonObject.put("exceptionInfo", exceptionInfo);
            // 添加 "crashNameLabel" 字段
            jsonObject.put("crashNameLabel", crashNameLabel);
            // 添加 "pageLog" 字段
            jsonObject.put("pageLog", pageLog);
            // soInfo was added between pageLog and manufacture, with no comment of its own.
            jsonObject.put("soInfo", soInfo);
            // 添加制造商字段
            jsonObject.put("manufacture", manufacture);
            // 添加 memDetail 字段
            jsonObject.put("memDetail", memDetail);
        } catch (JSONException e) {
            PapmUtils.logInfoWithThrowable("Papm", "buildCrashInfoBase fail.", e);
        }

        return jsonObject;
    }

}
