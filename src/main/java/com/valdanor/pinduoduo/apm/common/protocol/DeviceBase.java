/*
 * Packs device identity and state into a flat JSONObject whose keys match the parameter names.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import app.obtedor.util.PapmUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBase implements Serializable {
    /**
     * With Android's org.json, a null String or a null sdCardFreeSize removes the key rather than
     * storing null, so such keys are simply absent from the result.
     */
    public static JSONObject buildDeviceBase(String deviceId,
                                             String androidId,
                                             String brand,
                                             String model,
                                             String rom,
                                             String cpuArch,
                                             String osVer,
                                             boolean rootFlag,
                                             String locale,
                                             Float sdCardFreeSize) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 添加 "deviceId" 字段
            jsonObject.put("deviceId", deviceId);
            // 添加 "androidId" 字段
            jsonObject.put("androidId", androidId);
            // 添加 "brand" 字段
            jsonObject.put("brand", brand);
            // 添加 "model" 字段
            jsonObject.put("model", model);
            // 添加 "rom" 字段
            jsonObject.put("rom", rom);
            // 添加 "cpuArch" 字段
            jsonObject.put("cpuArch", cpuArch);
            // 添加 "osVer" 字段
            jsonObject.put("osVer", osVer);
            // 添加 "rootFlag" 字段
            jsonObject.put("rootFlag", rootFlag);
            // 添加 "locale" 字段
            jsonObject.put("locale", locale);
            // 添加 "sdCardFreeSize" 字段
            jsonObject.put("sdCardFreeSize", sdCardFreeSize);
        } catch (JSONException e) {
            // sdCardFreeSize is the last put; a NaN or infinite Float makes it throw, and the
            // object is returned with the nine earlier keys but no sdCardFreeSize.
            PapmUtils.logInfoWithThrowable("Papm", "buildDeviceBase fail.", e);
        }

        return jsonObject;
    }
}
