package okhttp3.h0.f;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Route;
import okhttp3.internal.Util;
import okhttp3.fastfallback.RealConnection;
import okhttp3.fastfallback.RealConnectionPool;
import okhttp3.internal.connection.RouteException;
import okhttp3.fastfallback.RouteSelector;
import okhttp3.fastfallback.Transmitter;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.RealInterceptorChain;
import okio.AsyncTimeout;

/**
 * Finds a connection for one call, racing a concurrent attempt on the next route when the first
 * one takes longer than connectDelay. The first attempt to finish connecting wins, and the losing
 * sockets are closed.
 */
public final class f_2 implements g_2 {

    /**
     * Shared by every finder, so each call gets a distinct id for its log lines. Ids start at
     * 1000.
     */
    public static final AtomicLong nextCallId = new AtomicLong(1000);

    public long callId;
    public Transmitter transmitter;
    public EventListener eventListener;
    public Call call;
    public Address address;

    public RealConnectionPool connectionPool;

    @Nullable
    public RouteSelector routeSelector;
    @Nullable
    public RouteSelector.Selection routeSelection;
    @Nullable
    public RealConnection connection;

    @Nullable
    public Route nextRoute;
    public boolean canceled;
    public int connectDelay; // ms

    // Connections being established by concurrent attempts.
    public List<RealConnection> connectingConnections;

    // Results of concurrent attempts: a RealConnection or a RouteException.
    public LinkedBlockingQueue<Object> asyncConnectResults;

    public AtomicBoolean hasFoundConnection;

    public ExecutorService executor;

    @Nullable
    public AsyncTimeout asyncTimeout;

    @Override
    public void cancel() {
        // Locked on the pool, the same monitor findConnection uses, so the flag is read and
        // written consistently with pool state.
        synchronized (connectionPool) {
            canceled = true;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (connectionPool) {
            return canceled;
        }
    }

    @Override
    public boolean hasRouteToTry() {
        synchronized (connectionPool) {
            // If the current route needs to be replaced, we're done.
            if (nextRoute != null) {
                return true;
            }
            // If the current connection's route can be retried, we're done.
            if (canReuseCurrentConnection()) {
                // Keeps the current connection's route, so the next findConnection retries it
                // instead of selecting another one.
                nextRoute = transmitter.i.c;
                return true;
            }
            // If connections are still being established, we're done.
            if (hasPendingConnections()) {
                return true;
            }
            // If there are routes left in the selection or the selector, we're done.
            return (routeSelection != null && routeSelection.a())
                    || (routeSelector != null && routeSelector.a());
        }
    }

    @Override
    public int connectionCount() {
        // Reads the selection's count field, or 0 before any selection exists.
        return routeSelection != null ? routeSelection.b : 0;
    }

    @Nullable
    @Override
    public RealConnection getConnection() {
        return connection;
    }

    /**
     * Returns a codec on a connection to host a new stream. This prefers the existing connection if it
     * exists, then the pool, finally building a new connection.
     */
    @Override
    public ExchangeCodec find(
            OkHttpClient client, Interceptor.Chain chain, boolean doExtensiveHealthChecks) {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        int connectTimeout = realChain.g;
        int readTimeout = realChain.h;
        int writeTimeout = realChain.i;
        int pingIntervalMillis = client.L;
        boolean connectionRetryEnabled = client.B;

        try {
            RealConnection resultConnection = findHealthyConnection(connectTimeout, readTimeout, writeTimeout,
                    pingIntervalMillis, connectionRetryEnabled, doExtensiveHealthChecks);
            // Failures are reported as RouteException. A plain IOException is wrapped, and in both
            // cases the finder is marked canceled.
            return resultConnection.k(client, chain);
        } catch (RouteException e) {
            cancel();
            throw e;
        } catch (IOException e) {
            cancel();
            throw new RouteException(e);
        }
    }

    /**
     * Stops the pending timer first, so no new concurrent attempt starts while the in-flight ones
     * are being torn down.
     */
    public void cancelConnectingConnections() {
        if (asyncTimeout != null) {
            asyncTimeout.k();
            asyncTimeout = null;
        }
        if (!connectingConnections.isEmpty()) {
            for (RealConnection connectingConnection : connectingConnections) {
                connectingConnection.c();
            }
            connectingConnections.clear();
        }
    }

    /**
     * Finds and returns a connection to use. This may return a recycled connection, an existing
     * connection that has had a new route assigned, a connection established by a concurrent attempt,
     * or a newly connected connection.
     */
    public final RealConnection findConnection(int connectTimeout, int readTimeout, int writeTimeout,
                                               int pingIntervalMillis, boolean connectionRetryEnabled) throws IOException {
        boolean foundPooledConnection = false;
        RealConnection result = null;
        Route selectedRoute = null;
        RealConnection releasedConnection;
        Socket toClose;
        synchronized (connectionPool) {
            if (transmitter.g()) {
                throw new IOException("Canceled");
            }
            // Clears any earlier cancel once the transmitter shows it is not canceled, so a retry
            // after a failed find can proceed.
            this.canceled = false;
            // Attempt to use an already-allocated connection. We need to be careful here because our
            // already-allocated connection may have been restricted from creating new streams.
            releasedConnection = transmitter.i;
            // 如果connection不可再创建新的 stream，需要解绑connection，重新去寻找connection
            toClose = releasedConnection != null && releasedConnection.k
                    ? transmitter.j()
                    : null;

            if (transmitter.i != null) {
                // We had an already-allocated connection and it's good.
                result = transmitter.i;
                releasedConnection = null;
            }

            if (result == null) {
                // Attempt to get a connection from the pool.
                // 从 connectionPool 中找可用的Connection
                if (connectionPool.c(address, transmitter, null, false)) {
                    foundPooledConnection = true;
                    result = transmitter.i;
                } else if (nextRoute != null) {
                    selectedRoute = nextRoute;
                    // nextRoute is used once, then cleared so it is not retried forever.
                    nextRoute = null;
                } else if (canReuseCurrentConnection()) {
                    // Retry the route of the current connection.
                    selectedRoute = transmitter.i.c;
                }
            }
        }
        byte[] emptyBytes = Util.a_4;
        if (toClose != null) {
            try {
                toClose.close();
            } catch (Exception e) {
                // ignore
            } catch (AssertionError ae) {
                // ignore
            }
        }
        if (releasedConnection != null) {
            eventListener.getClass();
            List<Protocol> defaultProtocols = OkHttpClient.a_4;
        }
        if (foundPooledConnection) {
            eventListener.getClass();
            List<Protocol> defaultProtocols = OkHttpClient.a_4;
        }
        // If we found an already-allocated or pooled connection, we're done.
        if (result != null) {
            return result;
        }

        boolean newRouteSelection = false;
        // A fresh selection is needed only when no route was chosen and the current selection is
        // missing or used up.
        if (selectedRoute == null && (routeSelection == null || !routeSelection.a())) {
            // Attempts already connecting are drawing on the current selection, so replacing it
            // now would drop their routes.
            if (hasPendingConnections()) {
                // 已经有并发的connection 正在建联，不需要重新 select route
            } else {
                newRouteSelection = true;
                // 第一次 没有 routSelection，需要创建
                if (routeSelector != null) {
                    routeSelection = routeSelector.c();
                }
            }
        }

        List<Route> routes = null;
        synchronized (connectionPool) {
            // Canceled is checked again because the lock was released while routes were selected.
            if (transmitter.g()) {
                throw new IOException("Canceled");
            }
            // 第一次，或者已经迭代完原 routeSelection，需要创建新的 routeSelection
            if (newRouteSelection) {
                // Now that we have a set of IP addresses, make another attempt at getting a connection from
                // the pool. This could match due to connection coalescing.
                if (routeSelection != null) {
                    routes = new ArrayList<>(routeSelection.a);
                }
                if (connectionPool.c(address, transmitter, routes, false)) {
                    foundPooledConnection = true;
                    result = transmitter.i;
                }
            }
        }

        // If we found a pooled connection on the 2nd time around, we're done.
        if (foundPooledConnection) {
            eventListener.getClass();
            List<Protocol> defaultProtocols = OkHttpClient.a_4;
            return result;
        }

        // Take a result of a concurrent attempt, or wait for one while attempts are still running.
        if (!asyncConnectResults.isEmpty()) {
            Object asyncResult = asyncConnectResults.poll();
            Logger.i("FastFallbackExchangeFinder", "callId:%d, poll asyncConnectResults, asyncResult:%s",
                    callId, asyncResult);
            if (asyncResult instanceof RouteException) {
                throw (RouteException) asyncResult;
            }
            if (asyncResult instanceof RealConnection) {
                result = (RealConnection) asyncResult;
            }
        }
        // If attempts are still running, this blocks until one reports back. On interrupt the
        // result stays null, and a new connection is built below.
        if (result == null && !connectingConnections.isEmpty()) {
            try {
                Object asyncResult = asyncConnectResults.take();
                Logger.i("FastFallbackExchangeFinder", "callId:%d, waitAsyncConnectionResult, asyncResult:%s",
                        callId, asyncResult);
                if (asyncResult instanceof RouteException) {
                    throw (RouteException) asyncResult;
                }
                if (asyncResult instanceof RealConnection) {
                    result = (RealConnection) asyncResult;
                }
            } catch (InterruptedException e) {
                Logger.e("FastFallbackExchangeFinder",
                        "callId:%d, waitAsyncConnectionResult throw InterruptedException:%s", callId, e);
            }
        }

        if (result == null) {
            synchronized (connectionPool) {
                if (selectedRoute == null) {
                    if (routeSelection != null) {
                        // If selectedRoute is still null and there is no selection, the connection
                        // is created with a null route.
                        selectedRoute = routeSelection.b();
                    }
                }
                // Create a connection and assign it to this finder immediately.
                result = connection = new RealConnection(connectionPool, selectedRoute);
            }

            // Resets the race flag, so exactly one of this attempt and the concurrent ones can
            // claim the win through compareAndSet.
            hasFoundConnection.set(false);

            // Start the timer that launches a concurrent connection attempt after connectDelay.
            if (asyncTimeout == null && routeSelection != null && routeSelection.a()) {
                // Skip when the connection limit is enabled and reached.
                if (!isConnectionLimitReached()) {
                    asyncTimeout = new AsyncTimeout() {
                        @Override
                        public void m() {
                            executor.execute(
                                    new okhttp3.h0.f.a(f_2.this, connectTimeout, readTimeout,
                                            writeTimeout,
                                            pingIntervalMillis, connectionRetryEnabled
                                    )
                            );
                        }
                    };
                    // After connectDelay the timer fires m(), which hands a concurrent connect to
                    // the executor. It is canceled in cancelConnectingConnections if this attempt
                    // wins first.
                    asyncTimeout.g(connectDelay, TimeUnit.MILLISECONDS);
                    asyncTimeout.i();
                }
            }

            // Do TCP + TLS handshakes. This is a blocking operation.
            try {
                result.d(
                        connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled, call,
                        eventListener
                );
                // The first successful connect claims the win and stops the others. A later one
                // throws away its own socket and uses the winner's queued connection.
                if (hasFoundConnection.compareAndSet(false, true)) {
                    cancelConnectingConnections();
                } else {
                    // 已经有走第一路建联成功的 RealConnection，本次建联会被废弃，需要关闭已建联的 Socket
                    Socket socket = result.e_3;
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            // ignore
                        } catch (AssertionError ae) {
                            // ignore
                        }
                    }
                    result = takeAsyncConnection();
                    if (result == null) {
                        // The winner is expected to have queued its connection before this attempt
                        // loses the compareAndSet.
                        throw new IllegalStateException(
                                "hasFoundConnection but result is null"
                        );
                    }
                }
            } catch (Exception e) {
                // This attempt failed; fall back to a connection from a concurrent attempt if there is one.
                RealConnection asyncConnection = takeAsyncConnection();
                if (asyncConnection != null) {
                    Logger.i("FastFallbackExchangeFinder",
                            "callId:%d, findConnection lost the race, result:%s, asyncConnection:%s, e:%s",
                            callId, result, asyncConnection, e);
                    result = asyncConnection;
                } else {
                    throw e;
                }
            }
        }

        // Called on the pool's field f with the winning connection's route, before pooling.
        connectionPool.f.a(result.c);

        Socket socket = null;
        synchronized (connectionPool) {
            connection = null;
            // 把新建的连接添加到连接池时，需要判断是否已经存在可复用的连接。
            // 如果另一个地方已经创建了到相同地址的健康的多路复用链接，则在该链接上释放在此创建的链接并重新获取。
            if (connectionPool.c(address, transmitter, routes, true)) {
                result.k = true; // If pooled, should be marked as noNewStreams.
                socket = result.e_3;
                result = transmitter.i;
                // It's possible for us to obtain a coalesced connection that is immediately unhealthy. In that
                // case we will retry the route we just successfully connected with.
                nextRoute = result.c;
            } else {
                RealConnectionPool pool = connectionPool;
                // Make sure the pool's cleanup task is running.
                if (!pool.g) {
                    pool.g = true;
                    RealConnectionPool.a_4.execute(pool.d);
                }
                // 本次建联为成功建联，保存至 connectionPool
                pool.e_3.add(result);
                transmitter.a(result);
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                // ignore
            } catch (AssertionError ae) {
                // ignore
            }
        }
        eventListener.getClass();
        List<Protocol> defaultProtocols = OkHttpClient.a_4;
        return result;
    }

    /**
     * Finds a connection and returns it if it is healthy. If it is unhealthy the process is repeated
     * until a healthy connection is found.
     */
    public final RealConnection findHealthyConnection(int connectTimeout, int readTimeout, int writeTimeout,
                                                      int pingIntervalMillis, boolean connectionRetryEnabled, boolean doExtensiveHealthChecks)
            throws IOException {
        while (true) {
            RealConnection candidate = findConnection(connectTimeout, readTimeout, writeTimeout,
                    pingIntervalMillis, connectionRetryEnabled);

            // If this is a brand new connection, we can skip the extensive health checks.
            synchronized (connectionPool) {
                // A connection with zero m and false i() counts as brand new and skips the slow
                // health check.
                if (candidate.m == 0 && !candidate.i()) {
                    return candidate;
                }
            }

            List<Protocol> defaultProtocols = OkHttpClient.a_4;
            // Do a (potentially slow) check to confirm that the pooled connection is still good. If it
            // isn't, take it out of the pool and start again.
            if (!candidate.h(doExtensiveHealthChecks)) {
                // An unhealthy connection is passed to l(), and the search starts again. The loop
                // only ends on a healthy connection or an exception.
                candidate.l();
                continue;
            }

            return candidate;
        }
    }

    @Nullable
    public final RealConnection takeAsyncConnection() {
        RealConnection asyncConnection = null;
        if (!asyncConnectResults.isEmpty()) {
            for (Object o : asyncConnectResults) {
                if (o instanceof RealConnection) {
                    asyncConnection = (RealConnection) o;
                    asyncConnectResults.remove(o);
                    break;
                }
            }
        }
        return asyncConnection;
    }

    public boolean hasPendingConnections() {
        return !connectingConnections.isEmpty() || !asyncConnectResults.isEmpty();
    }

    public boolean isConnectionLimitReached() {
        // The limit applies only when the client's N flag is set. It compares the selection's
        // count against M.
        if (transmitter.a_4.N) {
            int connectionCount = routeSelection != null ? routeSelection.b : 0;
            if (connectionCount >= transmitter.a_4.M) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the route of the current connection has not failed and leads to the same host
     * as the address, so that it may be retried.
     */
    public final boolean canReuseCurrentConnection() {
        RealConnection current = transmitter.i;
        return current != null
                && current.l == 0
                && Util.s(current.c.a_4.a_4, address.a_4);
    }
}
