/*
 * Sends one OkHttp request for a CDN fetch and keeps the resulting Call so another thread can
 * abort it. The request method comes from a "method" entry in the options' headers map, and each
 * entry of the options' parameters map is added as a request header. The Call is stored before
 * execute runs, so cancel can reach a request that is still blocking. cleanup does nothing.
 */
package iris.cdn;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cdn.request.CdnFetcher;
import app.cdn.request.CdnOptions;
import download.core.IrisLog;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CdnCallExecutor implements CdnFetcher {

    public final @NonNull OkHttpClient client;
    public Call call;

    public CdnCallExecutor(@NonNull OkHttpClient client) {
        this.client = client;
    }

    @Nullable
    @Override
    public Response fetch(@NonNull String url, @Nullable CdnOptions options) throws Exception {
        IrisLog.error("Iris.CdnConnector", "newUrl:" + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String method;
        if (options != null) {
            method = options.headers.get("method");
            if (!TextUtils.isEmpty(method)) {
                // A null body means OkHttp accepts only methods that need no body, such as GET or
                // HEAD; a method that needs a body makes the builder throw.
                builder.method(method, null);
            }
            for (Map.Entry<String, String> entry : options.parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.addHeader(key, value);
            }
        }

        // The field is overwritten on each fetch, so cancel affects only the most recent call.
        call = client.newCall(builder.build());
        return call.execute();
    }


    @Override
    public void cleanup() {}


    @Override
    public void cancel() {
        // Reading the field once means a fetch that reassigns call cannot slip in between the null
        // check and cancel.
        Call tmpCall = call;
        if (tmpCall != null) {
            tmpCall.cancel();
        }
    }
}
