/*
 * Declares how a call finds a connection and its codec, can be canceled, and reports whether
 * routes remain; f_2 implements it with concurrent connection attempts.
 */
package okhttp3.h0.f;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.fastfallback.RealConnection;
import okhttp3.internal.http.ExchangeCodec;

public interface g_2 {
    void cancel();

    boolean isCanceled();

    boolean hasRouteToTry();

    int connectionCount();

    @Nullable
    RealConnection getConnection();

    /**
     * In f_2, any connect failure first cancels the finder and is then rethrown as a
     * RouteException.
     */
    @NonNull
    ExchangeCodec find(@NonNull OkHttpClient client, @NonNull Interceptor.Chain chain, boolean doExtensiveHealthChecks);
}
