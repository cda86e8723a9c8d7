/*
 * Adapts the CDN client to the DownloadConnection interface. Callers first use addHeader and
 * setRequestMethod, which fill a CdnOptions; setRequestMethod stores the method under "method",
 * where CdnCallExecutor reads it. execute then builds a DataFetchTask from the client's fetcher
 * builder and keeps the OkHttp Response. The response getters read that response, and release
 * closes it and cancels the task. Getters called before execute return null or throw IOException.
 */
package iris.cdn;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cdn.CdnClient;
import app.cdn.DataFetchTask;
import app.cdn.request.CdnOptions;
import download.listener.DownloadTask;
import download.core.connection.DownloadConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CdnConnection implements DownloadConnection, DownloadConnection.Connected {
    public final @NonNull CdnClient client;
    public final String url;

    public Response response;

    public DataFetchTask call;

    public final CdnOptions headers = new CdnOptions();

    public CdnConnection(@NonNull CdnClient cdnClient, @NonNull String url) {
        this.client = cdnClient;
        this.url = url;
    }

    @Nullable
    @Override
    public String getRedirectUrl() {
        if (response == null) {
            return null;
        }
        // A prior response exists only when OkHttp followed a redirect or retried, so a request
        // answered directly never yields a redirect URL.
        Response networkResponse = response.priorResponse();
        if (networkResponse == null || !response.isSuccessful()) {
            return null;
        }
        int responseCode = networkResponse.code();
        // For example, a 302 followed by a final 200 returns the URL of the final request, which
        // is the one the redirect led to.
        if (DownloadTask.TaskStatusResolver.isRedirect(responseCode)) {
            return response.request().url().toString();
        }
        return null;
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }

        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body found on response!");
        }
        return body.byteStream();
    }

    /**
     * Reports the request options collected by addHeader rather than response headers. Each key
     * gets a list holding its single value, because keys in the source map are unique.
     */
    @NonNull
    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> map = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.parameters.entrySet()) {
            List<String> list = map.get(entry.getKey());
            if (list == null) {
                list = new ArrayList<>();
                list.add(entry.getValue());
                map.put(entry.getKey(), list);
            } else {
                list.add(entry.getValue());
            }
        }
        return map;
    }

    @Nullable
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public void addHeader(@NonNull String key, @NonNull String value) {
        headers.addOption(key, value);
    }

    @Nullable
    @Override
    public String getHeaderField(@NonNull String header) {
        Response tmpResponse = response;
        if (tmpResponse != null) {
            // OkHttp returns the last value when a header name repeats, and null when the name is
            // absent.
            String value = tmpResponse.headers().get(header);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean setRequestMethod(@NonNull String method) throws ProtocolException {
        headers.headers.put("method", method);
        return true;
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
    public DownloadConnection.Connected execute() throws IOException {
        try {
            call = new DataFetchTask(client, client.dataFetcherBuilder.build(), url, headers);
            response = call.fetch();
        } catch (Exception e) {
            throw new IOException(e);
        }
        return this;
    }

    @Override
    public void release() {
        // The response is closed first so its connection is freed before the fetch task is marked
        // canceled.
        Response networkResponse = response;
        if (networkResponse != null) {
            networkResponse.close();
        }
        response = null;
        if (call != null) {
            call.dataFetcher.cleanup();
            // The cancel flag and its timestamp are recorded on the task before the fetcher's own
            // cancel aborts any in-flight call.
            call.canceled = true;
            call.cancelTimeNanos = SystemClock.elapsedRealtimeNanos();
            call.dataFetcher.cancel();
        }
        // Both fields are cleared, so a second release call finds nothing to close or cancel.
        call = null;

    }
}
