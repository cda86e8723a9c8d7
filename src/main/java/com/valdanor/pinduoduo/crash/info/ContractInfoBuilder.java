/*
 * Wraps an id and four JSON sections under fixed keys in one new JSON object. Under org.json a
 * null section is dropped rather than stored; if a put throws, the stack trace is printed and the
 * partly filled object is still returned.
 */
package com.valdanor.pinduoduo.crash.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractInfoBuilder {
    public static JSONObject buildContractInfo(final String id, final JSONObject appBase,
                                           final JSONObject deviceInfo, final JSONObject crashInfoBase,
                                           final JSONObject catonInfoBase) {
        final JSONObject contractInfo = new JSONObject();
        try {
            contractInfo.put("id", id);
            contractInfo.put("appBase", appBase);
            contractInfo.put("deviceInfo", deviceInfo);
            contractInfo.put("crashInfoBase", crashInfoBase);
            contractInfo.put("catonInfoBase", catonInfoBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contractInfo;
    }

}
