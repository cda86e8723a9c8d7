package com.valdanor.pinduoduo.apm.common.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the issue scene section. The JSON keys for the remaining sizes are renamed: remainMemSize
 * is written as "freeMemory" and remainStorageSize as "freeStorageSize".
 */
public class IssuseSceneBase implements Serializable {
    public static JSONObject buildIssuseSceneBase(
            String processName,
            float storageSize,
            float memorySize,
            float remainMemSize,
            float remainStorageSize,
            String pageLog,
            String logcat,
            float cpuUse,
            String machine,
            String catonTag,
            String manufacture) {

        JSONObject jsonObject = new JSONObject();

        // A float value that is NaN or infinite makes put throw, so every key after it is missing
        // from the returned object.
        try {
            // 添加 "processName" 字段
            jsonObject.put("processName", processName);
            // 添加 "storageSize" 字段
            jsonObject.put("storageSize", storageSize);
            // 添加 "memorySize" 字段
            jsonObject.put("memorySize", memorySize);
            // 添加 "freeMemory" 字段
            jsonObject.put("freeMemory", remainMemSize);
            // 添加 "freeStorageSize" 字段
            jsonObject.put("freeStorageSize", remainStorageSize);
            // 添加 "cpuUse" 字段
            jsonObject.put("cpuUse", cpuUse);
            // 添加 "machine" 字段
            jsonObject.put("machine", machine);
            // 添加 "catonTag" 字段
            jsonObject.put("catonTag", catonTag);
            // 添加 "manufacture" 字段
            jsonObject.put("manufacture", manufacture);
            // 添加 "pageLog" 字段
            jsonObject.put("pageLog", pageLog);
            // 添加 "logcat" 字段
            jsonObject.put("logcat", logcat);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
