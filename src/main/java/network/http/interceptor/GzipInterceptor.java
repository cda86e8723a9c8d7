/*
 * OkHttp interceptor that compresses request bodies when the request's Options tag asks for gzip.
 * It sets Content-Encoding and swaps in a GzipRequestBody, which compresses while it writes.
 */
package network.http.interceptor;

import com.valdanor.pinduoduo.arch.http.api.Options;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GzipInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Options options = request.tag(Options.class);
        // Passes the request through unchanged when there is no Options tag, gzip is off, there is
        // no body, or a Content-Encoding is already set. The last case keeps a body from being
        // compressed twice.
        if (options == null || !options.gzip || request.body() == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        builder.header("Content-Encoding", "gzip");
        builder.method(request.method(), new GzipRequestBody(this, request.body()));
        return chain.proceed(builder.build());
    }
}
