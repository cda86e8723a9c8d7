/*
 * Builds a Java crash report as a JSONObject: buildContractInfo forms the base from the process,
 * app, crash and device parts, then the threadBases and threadInfos arrays are added.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import com.valdanor.pinduoduo.crash.info.ContractInfoBuilder;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJavaCrashInfo extends ContractInfoBuilder  implements Serializable {

     public static JSONObject buildAndroidJavaCrashInfo(String processName, JSONObject appBase, JSONObject crashInfoBase, JSONObject deviceBase, JSONArray threadBases, JSONArray threadInfos) {
         JSONObject contractInfo = buildContractInfo(processName, appBase, crashInfoBase, deviceBase, new JSONObject());
         try {
             contractInfo.put("threadBases", threadBases);
             contractInfo.put("threadInfos", threadInfos);
         } catch (JSONException e) {
             // A failed put is only printed, and the partly filled object is still returned.
             e.printStackTrace();
         }
         return contractInfo;
     }
}
