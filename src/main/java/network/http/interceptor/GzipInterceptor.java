package network.http.interceptor;

import com.valdanor.pinduoduo.arch.http.api.Options;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.h0.g.f_2;

public class GzipInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = ((f_2) chain).e_3;
        Options options = Options.class.cast(request.f.get(Options.class));
        // A request passes through unchanged when no options are attached, gzip is off, it has no
        // body, or a Content-Encoding header is already set.
        if (options == null || !options.gzip || request.e_3 == null || request.d.c("Content-Encoding") != null) {
            return ((f_2) chain).a(request);
        }
        Request.Builder builder = new Request.Builder(request);
        builder.d.d("Content-Encoding", "gzip");
        // Keeps the original method and wraps the existing body in place of the original.
        builder.method(request.c, new GzipRequestBody(this, request.e_3));
        return ((f_2) chain).a(builder.a());
    }
}
