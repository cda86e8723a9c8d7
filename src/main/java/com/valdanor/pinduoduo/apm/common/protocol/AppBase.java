package com.valdanor.pinduoduo.apm.common.protocol;

import app.obtedor.util.PapmUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "app" section of a report. All keys go into one try block, so the first failure stops
 * the keys after it from being added.
 */
public class AppBase implements Serializable {
    public static JSONObject buildAppBase(
            String bundleId,
            String platform,
            String version,
            String buildNo,
            String channel,
            String internalNo,
            String subType,
            String userId,
            String appId,
            boolean pullLiveSign,
            boolean userActionSign,
            JSONObject otherData) {

        // JSONObject.put with a null value removes the key instead of storing null. Null arguments
        // therefore leave their keys out of the result.
        JSONObject jsonObject = new JSONObject();

        // appKey is always written as an empty string, whatever the inputs are.
        try {
            // 添加 "bundleId" 字段
            jsonObject.put("bundleId", bundleId);
            // 添加 "platform" 字段
            jsonObject.put("platform", platform);
            // 添加 "version" 字段
            jsonObject.put("version", version);
            // 添加 "buildNo" 字段
            jsonObject.put("buildNo", buildNo);
            // 添加 "channel" 字段
            jsonObject.put("channel", channel);
            // 添加 "internalNo" 字段
            jsonObject.put("internalNo", internalNo);
            // 添加 "subType" 字段
            jsonObject.put("subType", subType);
            // 添加 "userId" 字段
            jsonObject.put("userId", userId);
            // 添加 "appId" 字段
            jsonObject.put("appId", appId);
            // 添加 "otherData" 字段
            jsonObject.put("otherData", otherData);
            // 添加 "appKey" 字段
            jsonObject.put("appKey", "");
            // 添加 "pullLiveSign" 和 "userActionSign" 字段
            jsonObject.put("pullLiveSign", pullLiveSign);
            jsonObject.put("userActionSign", userActionSign);
        } catch (JSONException e) {
            PapmUtils.logInfoWithThrowable("Papm", "buildAppBase fail", e);
        }

        return jsonObject;
    }
}
