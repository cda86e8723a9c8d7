/*
 * Serves the JS bridge "log" call by writing the page's message to the app log. The request's
 * level string is looked up in the levels table to get an android.util.Log priority, and the
 * message is logged under tag JSAPI at that priority. The callback always gets an empty response,
 * with a flag saying whether the level was known.
 */
package app.jsapi.log;

import android.util.Log;

import androidx.annotation.NonNull;

import app.jsapi.bridge.BaseJsApi;
import app.jsapi.bridge.JsApiCallback;
import app.jsapi.bridge.JsEnvironment;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.jsapi_processor.JsApi;
import com.valdanor.tormero.protocol.request.JSApiLogReq;
import com.valdanor.tormero.protocol.response.JSApiLogResp;

import java.util.HashMap;
import java.util.Map;

@JsApi(value = "log")
public class LogJsApi extends BaseJsApi<JSApiLogReq> {
    private static final String LOG_TAG = "JSAPI";

    /**
     * The map has four keys, and lookups match exactly, so "Error" or "warn" count as unknown. The
     * field is public and mutable, so callers can add or remove levels after construction.
     */
    public Map<String, Integer> levels;
    public LogJsApi() {
        levels = new HashMap<>();
        levels.put("error", Log.ERROR);
        levels.put("warning", Log.WARN);
        levels.put("info", Log.INFO);
        levels.put("debug", Log.DEBUG);
    }

    @Override
    public void invoke(@NonNull JsEnvironment jsEnv, JSApiLogReq params, @NonNull JsApiCallback jsApiCallback) {
        JSApiLogResp resp = new JSApiLogResp();

        boolean okay;
        // HashMap allows a null key, so a null level just fails this check and takes the else
        // branch.
        if (levels.containsKey(params.getLevel())) {
            okay = true;
            int level = levels.get(params.getLevel());
            String log = params.getLog();
            // Only the four mapped priorities reach a Logger call; any other value ends up in
            // default and logs nothing, but still reports success.
            switch (level) {
                case Log.ERROR:
                    Logger.e(LOG_TAG, log);
                    break;
                case Log.WARN:
                    Logger.w(LOG_TAG, log);
                    break;
                case Log.INFO:
                    Logger.i(LOG_TAG, log);
                    break;
                case Log.DEBUG:
                    Logger.d(LOG_TAG, log);
                    break;
                default:
                    break;
            }

        } else {
            okay = false;
            Logger.e("Hybrid.JSApiLog", "log level error");
        }

        // The response object is never filled in, so okay is the only result the page receives.
        jsApiCallback.onCallback(resp, okay);
    }
}
