/*
 * Turns a response body into T with Gson, after first peeking at an error code in the raw JSON;
 * code 43001 posts token-expiry handling to the main thread. The body is read fully into a string
 * and is always closed, even when parsing throws.
 */
package net.synovel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.valdanor.core.log.Logger;

import app.thread.ThreadUtils;
import app.user.status.TokenExpiredRunnable;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final TypeAdapter<T> adapter;

    public ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is consumed once into a string so it can be parsed twice, first by org.json and
        // then by the adapter.
        String json = value.string();
        try {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The snake_case key wins. The camelCase key is tried only when the first is
                // absent or not numeric, and -1 means neither was found.
                int errorCode = jsonObject.optInt("error_code", -1);
                if (errorCode == -1) {
                    errorCode = jsonObject.optInt("errorCode", -1);
                }
                if (errorCode == 43001) {
                    ThreadUtils.postToMain(TokenExpiredRunnable.INSTANCE);
                }
                Logger.i("CustomizeGsonResponseBodyConverter", "errorCode = " + errorCode);
            } catch (JSONException e) {
                // A body that is not a JSON object, such as an array, only logs here and is still
                // handed to the adapter.
                Logger.e("CustomizeGsonResponseBodyConverter", "convert json exception", Log.getStackTraceString(e));
            }
            return adapter.fromJson(json);
        } finally {
            value.close();
        }
    }
}
