/*
 * Assembles a stall report as one JSONObject: the shared contract fields come from
 * ContractInfoBuilder.buildContractInfo, with a fresh empty JSONObject in its fourth slot, and the
 * thread array, stall item array and type string are added on top.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import com.valdanor.pinduoduo.crash.info.ContractInfoBuilder;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidCatonInfo extends ContractInfoBuilder implements Serializable {
    public static JSONObject buildAndroidCatonInfoObject(String id, String type,
                                                         JSONObject sceneInfo,
                                                         JSONObject deviceInfo,
                                                         JSONObject customInfo,
                                                         JSONArray catonItemBaseArray,
                                                         JSONArray threadInfoBaseArray) {

        // The empty JSONObject fills that fourth slot, so the report carries no content there.
        JSONObject catonInfo = ContractInfoBuilder.buildContractInfo(id, sceneInfo, deviceInfo, new JSONObject(), customInfo);

        try {
            catonInfo.put("threadBases", threadInfoBaseArray);
            catonInfo.put("catonItems", catonItemBaseArray);
            catonInfo.put("type", type);
        } catch (JSONException e) {
            // A failed put is printed and the object is still returned with whatever fields were
            // added before it.
            e.printStackTrace();
        }

        return catonInfo;
    }
}
