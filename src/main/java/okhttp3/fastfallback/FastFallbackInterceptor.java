/*
 * Opens a connection for the call and makes the resulting Exchange the transmitter's current one
 * before passing the request on down the chain. It refuses to start if the call is canceled or a
 * previous exchange is still open, then asks the transmitter's finder for a codec and records the
 * new exchange under the transmitter's lock.
 */
package okhttp3.fastfallback;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.RealInterceptorChain;

public final class FastFallbackInterceptor implements Interceptor {
    public FastFallbackInterceptor(OkHttpClient client) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request;
        Transmitter transmitter = realChain.transmitter;

        // Pooled connections get the slower health check for every method other than GET.
        final boolean doExtensiveHealthChecks = !request.method.equals("GET");
        synchronized (transmitter.lock) {
            if (transmitter.canceled) {
                throw new IOException("Canceled");
            }
            if (transmitter.exchange != null) {
                throw new IllegalStateException("cannot make a new request because the previous response "
                        + "is still open: please call response.close()");
            }
        }

        ExchangeFinder finder = transmitter.exchangeFinder;
        OkHttpClient client = transmitter.client;
        // Runs outside the lock because finding a connection can block on DNS and handshakes.
        ExchangeCodec codec = finder.find(client, chain, doExtensiveHealthChecks);
        Exchange exchange = new Exchange(transmitter, transmitter.call, transmitter.eventListener, finder, codec);
        // Resetting both done flags with the new exchange lets its request and response halves be
        // tracked from scratch.
        synchronized (transmitter.lock) {
            transmitter.exchange = exchange;
            transmitter.exchangeRequestDone = false;
            transmitter.exchangeResponseDone = false;
        }

        return realChain.proceed(request, transmitter, exchange);
    }
}
