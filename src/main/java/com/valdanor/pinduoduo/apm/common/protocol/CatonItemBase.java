/*
 * Wraps the data of one stall (id, scene, thread list, duration, start time and foreground state)
 * in a single JSONObject and returns it as the only element of a new JSONArray, the shape passed
 * as catonItemBaseArray to AndroidCatonInfo.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatonItemBase implements Serializable {
    public static JSONArray buildCatonItemBaseObject(String id,
                                                     JSONObject sceneInfo,
                                                     JSONArray threadInfoBaseArray,
                                                     float catonDuration,
                                                     long catonStartTime,
                                                     boolean isForeground) {

        JSONArray catonItemArray = new JSONArray();
        JSONObject catonObject = new JSONObject();

        try {
            catonObject.put("id", id);
            catonObject.put("catonSceneBase", sceneInfo);
            catonObject.put("catonThreadBases", threadInfoBaseArray);
            // The float duration is stored as a JSON number.
            catonObject.put("catonDuration", catonDuration);
            catonObject.put("catonStartTime", catonStartTime);
            catonObject.put("isForeground", isForeground);

        } catch (JSONException e) {
            // On a JSONException the object keeps only the keys put before the failure, and it is
            // still added to the array.
            e.printStackTrace();
        }

        // The array always holds exactly one element, even when a put failed.
        catonItemArray.put(catonObject);

        return catonItemArray;
    }
}
