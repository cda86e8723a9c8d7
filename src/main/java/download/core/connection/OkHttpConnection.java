package download.core.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A download request made with OkHttp.
 */
public class OkHttpConnection implements DownloadConnection, DownloadConnection.Connected {

    private final OkHttpClient client;

    private final Request.Builder requestBuilder;

    /**
     * Kept in step with requestBuilder so the listeners can be shown the request headers.
     * getHeaderFields returns this map itself, not a copy.
     */
    private final Map<String, List<String>> requestHeaders = new HashMap<>();

    @Nullable
    private Call call;

    @Nullable
    private Response response;

    public OkHttpConnection(@NonNull OkHttpClient client, @NonNull String url) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(@NonNull String key, @NonNull String value) {
        // addHeader, not header: a repeated key keeps every value, both in the request and in the
        // map.
        requestBuilder.addHeader(key, value);
        List<String> values = requestHeaders.get(key);
        if (values == null) {
            values = new ArrayList<>();
            requestHeaders.put(key, values);
        }
        values.add(value);
    }

    @Override
    public boolean setRequestMethod(@NonNull String method) {
        requestBuilder.method(method, null);
        // Always true; this method never reports a refusal.
        return true;
    }

    @NonNull
    @Override
    public Map<String, List<String>> getHeaderFields() {
        return requestHeaders;
    }

    @NonNull
    @Override
    public Connected execute() throws IOException {
        // The request is built only now, so only headers and a method set before execute are sent.
        call = client.newCall(requestBuilder.build());
        response = call.execute();
        return this;
    }

    @Override
    public void release() {
        // Closing the response releases its body and connection. Cancelling ends a call still in
        // flight.
        if (response != null) {
            response.close();
        }
        // The fields are cleared so a second release does nothing and the getters report no
        // response.
        response = null;
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }
        return response.code();
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        // A missing execute and a response without a body both end in IOException, never in null.
        ResponseBody body = response == null ? null : response.body();
        if (body == null) {
            throw new IOException("no body found on response!");
        }
        return body.byteStream();
    }

    @Nullable
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // A new multimap is built on each call.
        return response == null ? null : response.headers().toMultimap();
    }

    @Nullable
    @Override
    public String getHeaderField(@NonNull String name) {
        return response == null ? null : response.header(name);
    }

    @Nullable
    @Override
    public String getRedirectUrl() {
        // A url is given only for a response that followed a redirect (priorResponse set) and
        // succeeded. It is the url of the final request.
        if (response == null || response.priorResponse() == null || !response.isSuccessful()) {
            return null;
        }
        return response.request().url().toString();
    }
}
