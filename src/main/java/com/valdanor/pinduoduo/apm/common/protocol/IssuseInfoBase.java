package com.valdanor.pinduoduo.apm.common.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the issue base section. startId, scene and actionName are always empty, and count,
 * loopDuration and loopStartTime are always 0.
 */
public class IssuseInfoBase implements Serializable {
    public static JSONObject buildIssuseInfoBaseObject(long reportTime, String loopId, long liveTime) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 添加 "startId" 字段
            jsonObject.put("startId", "");
            // 添加 "loopId" 字段
            jsonObject.put("loopId", loopId);
            // 添加 "count" 字段
            jsonObject.put("count", 0);
            // 添加 "scene" 字段
            jsonObject.put("scene", "");
            // 添加 "actionName" 字段
            jsonObject.put("actionName", "");
            // 添加 "loopDuration" 字段
            jsonObject.put("loopDuration", 0);
            // 添加 "loopStartTime" 字段
            jsonObject.put("loopStartTime", 0);
            // 添加 "reportTime" 字段
            jsonObject.put("reportTime", reportTime);
            // 添加 "liveTime" 字段
            jsonObject.put("liveTime", liveTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    /**
     * Two-argument form: liveTime defaults to 0.
     */
    public static JSONObject buildIssuseInfoBaseObject(long reportTime, String loopId) {
        return buildIssuseInfoBaseObject(reportTime, loopId, 0);
    }
}
