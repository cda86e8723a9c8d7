package network.http.interceptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import j.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.e0;
import okhttp3.h0.g.f_2;

public class NormalizeInterceptor implements Interceptor {
    /**
     * Shared zero-length body with no media type, put in place whenever a response comes back
     * without a body.
     */
    public static final ResponseBody EMPTY_BODY;

    static {
        e_2 buffer = new e_2();
        buffer.Y(new byte[0]);
        EMPTY_BODY = new e0(null, 0, buffer);
    }

    public NormalizeInterceptor() {
    }

    @Override // okhttp3.Interceptor
    @Nullable
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = ((f_2) chain).e_3;
        // The rest of the chain runs first, so this only patches the response after it returns.
        Response response = ((f_2) chain).a(request);

        Objects.requireNonNull(response);
        Response.Builder builder = new Response.Builder(response);
        if (response.g == null) {
            Logger.w("NormalizeInterceptor", "fill Empty body,url:%s", request != null ? request.a_4 : "null");
            builder.g = EMPTY_BODY;
        }
        if (response.f == null) {
            Logger.w("NormalizeInterceptor", "fill Empty headers:%s", request != null ? request.a_4 : "null");
            // The list is never filled, so the replacement headers are always empty.
            List<String> headerList = new ArrayList<>(20);
            String[] headers = headerList.toArray(new String[headerList.size()]);
            Headers.Builder headersBuilder = new Headers.Builder();
            Collections.addAll(headersBuilder.a, headers);
            builder.f = headersBuilder;
        }
        // The rebuilt response is returned even when neither body nor headers needed filling.
        return builder.a();
    }
}
