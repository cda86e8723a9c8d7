/*
 * Sends a JSApi result back to the page. Gson turns the response into JSON, which is wrapped with
 * success, name and identifier in one object. That object is passed to window.onJsApiResponse when
 * the page defines it.
 */
package app.jsapi.bridge;

import android.util.Log;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiCallback {
    public String name;
    public long identifier;
    public JsEnvironment env;

    /**
     * Example: name "log", identifier 5, success true and a map holding a=1 send success true,
     * name "log", identifier 5 and response {"a":1}. Without an env or bridge, nothing is sent.
     */
    public void onCallback(Object response, boolean success) {
        String respJson = new Gson().toJson(response);
        if (env != null && env.bridge != null) {
            Logger.i("JSApiCallback", "evaluateJS success=%s,name=%s,respJson=%s",
                    success, name, respJson);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("success", success);
                jsonObject.put("name", name);
                jsonObject.put("identifier", identifier);
                // A null response serializes to the string "null", so the empty-string branch
                // applies only if Gson returns null; any JSON value is parsed and passed
                // through.
                jsonObject.put("response", respJson != null ? new JSONTokener(respJson).nextValue() : "");
            } catch (JSONException e) {
                Logger.e("JSApiCallback", "evaluateJS :", Log.getStackTraceString(e));
                // If building the object fails, the page gets no answer for this identifier.
                return;
            }
            String result = String.format("window.onJsApiResponse && window.onJsApiResponse(%s);", jsonObject.toString());
            env.bridge.evaluateJs(result);
        } else {
            Logger.e("JSApiCallback", "onCallback context error");
        }

    }
}
