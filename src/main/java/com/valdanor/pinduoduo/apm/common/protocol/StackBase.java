package com.valdanor.pinduoduo.apm.common.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one stack frame entry. stackFrameNo is written as given, with no range check.
 */
public class StackBase implements Serializable {
    public static JSONObject buildStackBase(String objectName, String symbolName, int stackFrameNo) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 添加 "objectName" 字段
            jsonObject.put("objectName", objectName);
            // 添加 "symbolName" 字段
            jsonObject.put("symbolName", symbolName);
            // 添加 "stackFrameNo" 字段
            jsonObject.put("stackFrameNo", stackFrameNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
