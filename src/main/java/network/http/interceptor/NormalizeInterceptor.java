/*
 * Makes sure every response coming back up the chain has a body and a header set. It forwards the
 * request, then rebuilds the response, filling in a shared zero-length body or an empty header set
 * where either is missing.
 */
package network.http.interceptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class NormalizeInterceptor implements Interceptor {
    /**
     * Built once for all responses, with no media type, a declared length of 0 and an empty buffer
     * as its source.
     */
    public static final ResponseBody EMPTY_BODY;

    static {
        Buffer buffer = new Buffer();
        buffer.write(new byte[0]);
        EMPTY_BODY = ResponseBody.create(null, 0, buffer);
    }

    public NormalizeInterceptor() {
    }

    @Override // okhttp3.Interceptor
    @Nullable
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // Throws NullPointerException right away if the chain returned no response, before
        // newBuilder would dereference it.
        Objects.requireNonNull(response);
        Response.Builder builder = response.newBuilder();
        if (response.body() == null) {
            Logger.w("NormalizeInterceptor", "fill Empty body,url:%s", request != null ? request.url() : "null");
            builder.body(EMPTY_BODY);
        }
        if (response.headers() == null) {
            Logger.w("NormalizeInterceptor", "fill Empty headers:%s", request != null ? request.url() : "null");
            // The list stays empty, so Headers.of gets a zero-length array and returns a header
            // set with no entries.
            List<String> headerList = new ArrayList<>(20);
            String[] headers = headerList.toArray(new String[headerList.size()]);
            builder.headers(Headers.of(headers));
        }
        return builder.build();
    }
}
