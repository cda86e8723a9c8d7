/*
 * Builds an issue report as a JSONObject. buildContractInfo supplies the base object from the
 * process name and the app, issue and device parts, and threadBases, catonItems and type are then
 * added to it.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import com.valdanor.pinduoduo.crash.info.ContractInfoBuilder;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidIssuseInfo extends ContractInfoBuilder implements Serializable {
    // 定义 buildAndroidIssuseInfoObject 方法
    public static JSONObject buildAndroidIssuseInfoObject(
        String processName,
        String type,
        JSONObject appBase,
        JSONObject issuseInfoBase,
        JSONObject deviceBase,
        JSONArray catonItems,
        JSONArray threadBases) {

        // 调用 buildContractInfo 方法构建基础的 JSONObject 对象
        JSONObject jsonObject = buildContractInfo(
                processName,
                appBase,
                issuseInfoBase,
                new JSONObject(),  // 创建一个空的 JSONObject
                deviceBase
        );

        try {
            // 向 jsonObject 添加 "threadBases"、"catonItems" 和 "type" 字段
            jsonObject.put("threadBases", threadBases);
            jsonObject.put("catonItems", catonItems);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            // If a put throws, the remaining puts are skipped and the object is still returned
            // with whatever keys it already holds.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
