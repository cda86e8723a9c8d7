/*
 * Contract for a fetcher that makes a request to a URL with optional CdnOptions and returns a
 * possibly null response, with cancel and cleanup hooks.
 */
package app.cdn.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

public interface CdnFetcher {
    /**
     * 发起请求
     */
    @Nullable
    Response fetch(@NonNull String url, @Nullable CdnOptions options) throws Exception;

    void cancel();

    void cleanup();
}
