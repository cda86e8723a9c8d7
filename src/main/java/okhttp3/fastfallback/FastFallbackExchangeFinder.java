package okhttp3.fastfallback;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Route;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.internal.Util;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Finds a connection on one thread at a time: the transmitter's own, then a pooled one, then a new
 * connection over the next route.
 */
public final class FastFallbackExchangeFinder implements ExchangeFinder {
    public final Transmitter transmitter;
    public final RealConnectionPool connectionPool;
    public final Address address;
    public final Call call;
    public final EventListener eventListener;
    @Nullable
    public final RouteSelector routeSelector;


    /**
     * The connection currently being established, or null.
     */
    public RealConnection connection;
    /**
     * The next route to attempt.
     */
    @Nullable
    public Route nextRoute;
    @Nullable
    public RouteSelector.Selection selection;

    public boolean canceled;

    public FastFallbackExchangeFinder(Transmitter transmitter, RealConnectionPool connectionPool,
                                      Address address, Call call, EventListener eventListener) {
        this.transmitter = transmitter;
        this.connectionPool = connectionPool;
        this.address = address;
        this.call = call;
        this.eventListener = eventListener;
        this.routeSelector = new RouteSelector(address, connectionPool.routeDatabase, call, eventListener);
    }

    /**
     * Sets the canceled flag.
     */
    @Override
    public void cancel() {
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
            // nextRoute is set when a coalesced connection turned out unhealthy, so that route can
            // be tried again.
            if (nextRoute != null) {
                return true;
            }
            // Reusing the transmitter's connection's route counts as a route to try; it is saved
            // in nextRoute for findConnection.
            if (hasReusableConnection()) {
                nextRoute = transmitter.connection.route;
                return true;
            }
            return (selection != null && selection.hasNext())
                    || routeSelector.hasNext();
        }
    }

    @Override
    public int connectionCount() {
        // Counts routes already taken from the current selection, not connections that succeeded.
        return selection != null ? selection.nextIndex : 0;
    }

    @Override
    public RealConnection getConnection() {
        return connection;
    }

    @Override
    public ExchangeCodec find(OkHttpClient client, Interceptor.Chain chain, boolean doExtensiveHealthChecks) {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        int connectTimeout = realChain.connectTimeout;
        int readTimeout = realChain.readTimeout;
        int writeTimeout = realChain.writeTimeout;
        int pingIntervalMillis = client.pingInterval;
        boolean connectionRetryEnabled = client.retryOnConnectionFailure;
        try {
            RealConnection resultConnection = findHealthyConnection(
                    connectTimeout, readTimeout, writeTimeout, pingIntervalMillis,
                    connectionRetryEnabled, doExtensiveHealthChecks);
            return resultConnection.newCodec(client, chain);
        } catch (RouteException e) {
            // Any failure cancels the finder before rethrowing; plain IOExceptions are wrapped so
            // callers see only RouteException.
            cancel();
            throw e;
        } catch (IOException e) {
            cancel();
            throw new RouteException(e);
        }
    }


    public final RealConnection findConnection(int connectTimeout, int readTimeout, int writeTimeout,
                                               int pingIntervalMillis, boolean connectionRetryEnabled) throws IOException {
        boolean foundPooledConnection = false;
        RealConnection result = null;
        Route selectedRoute = null;
        Socket toClose = null;
        RealConnection releasedConnection = null;

        synchronized (connectionPool) {
            if (transmitter.isCanceled()) throw new IOException("Canceled");

            // Attempt to use an already-allocated connection. We need to be careful here because our
            // already-allocated connection may have been restricted from creating new exchanges.
            canceled = false;
            // Remembered so a connectionReleased event can be sent outside the lock if the
            // connection is dropped below.
            releasedConnection = transmitter.connection;
            // A connection barred from new exchanges is detached here, and its socket is closed
            // after the lock is released.
            if (transmitter.connection != null && transmitter.connection.noNewExchanges) {
                toClose = transmitter.releaseConnectionNoEvents();
            }

            // If the transmitter's connection wasn't released, reuse it. We don't call connectionAcquired()
            // here because we already acquired it.
            if (transmitter.connection != null) {
                result = transmitter.connection;
                releasedConnection = null;
            }

            if (result == null) {
                // Attempt to get a connection from the pool.
                if (connectionPool.acquire(address, transmitter, null, false)) {
                    foundPooledConnection = true;
                    result = transmitter.connection;
                } else {
                    if (nextRoute != null) {
                        selectedRoute = nextRoute;
                        nextRoute = null;
                    } else if (hasReusableConnection()) {
                        selectedRoute = transmitter.connection.route;
                    }
                }
            }
        }
        // Socket close and listener events run outside the pool lock to keep blocking work and
        // callbacks out of it.
        Util.closeQuietly(toClose);

        if (releasedConnection != null) {
            eventListener.connectionReleased(call, releasedConnection);
        }
        if (foundPooledConnection) {
            eventListener.connectionAcquired(call, result);
        }
        if (result != null) {
            // If we found an already-allocated or pooled connection, we're done.
            return result;
        }

        // If we need a route selection, make one. This is a blocking operation.
        boolean newRouteSelection = false;
        // Blocking route resolution happens outside the lock, and only when no route is chosen and
        // the selection is used up.
        if (selectedRoute == null && (selection == null || !selection.hasNext())) {
            newRouteSelection = true;
            selection = routeSelector.next();
        }

        List<Route> routes = null;
        synchronized (connectionPool) {
            if (transmitter.isCanceled()) {
                throw new IOException("Canceled");
            }

            if (newRouteSelection) {
                // Now that we have a set of IP addresses, make another attempt at getting a connection from
                // the pool. This could match due to connection coalescing.
                routes = selection.getAll();
                if (connectionPool.acquire(address, transmitter, routes, false)) {
                    foundPooledConnection = true;
                    result = transmitter.connection;
                }
            }

            if (!foundPooledConnection) {
                if (selectedRoute == null) {
                    selectedRoute = selection.next();
                }

                // Create a connection and assign it to this allocation immediately. This makes it possible
                // for an asynchronous cancel() to interrupt the handshake we're about to do.
                result = new RealConnection(connectionPool, selectedRoute);
                // Published under the lock before connecting so a concurrent cancel can reach the
                // handshake.
                connection = result;
            }
        }

        // If we found a pooled connection on the 2nd time around, we're done.
        if (foundPooledConnection) {
            eventListener.connectionAcquired(call, result);
            return result;
        }

        // Do TCP + TLS handshakes. This is a blocking operation.
        result.connect(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis,
                connectionRetryEnabled, call, eventListener);
        // A successful connect clears any earlier failure recorded for this route.
        connectionPool.routeDatabase.connected(result.route());

        Socket socket = null;
        synchronized (connectionPool) {
            connection = null;
            // Last attempt at connection coalescing.
            if (connectionPool.acquire(address, transmitter, routes, true)) {
                // We lost the race! Close the connection we created and return the pooled connection.
                result.noNewExchanges = true;
                socket = result.socket;
                result = transmitter.connection;

                // It's possible for us to obtain a coalesced connection that is immediately unhealthy. In
                // that case we will retry the route we just successfully connected with.
                nextRoute = selectedRoute;
            } else {
                // Otherwise the new connection goes into the pool and is attached to the
                // transmitter without firing events.
                connectionPool.put(result);
                transmitter.acquireConnectionNoEvents(result);
            }
        }
        Util.closeQuietly(socket);

        eventListener.connectionAcquired(call, result);
        return result;
    }


    /**
     * Finds a connection and returns it if it is healthy. If it is unhealthy the process is repeated
     * until a healthy connection is found.
     */
    public final RealConnection findHealthyConnection(int connectTimeout, int readTimeout, int writeTimeout,
                                                      int pingIntervalMillis, boolean connectionRetryEnabled,
                                                      boolean doExtensiveHealthChecks) throws IOException {
        while (true) {
            RealConnection candidate = findConnection(
                    connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled);

            // If this is a brand new connection, we can skip the extensive health checks.
            synchronized (connectionPool) {
                // A fresh, non-multiplexed connection skips health checks; only reused or
                // multiplexed ones are probed.
                if (candidate.successCount == 0 && !candidate.isMultiplexed()) {
                    return candidate;
                }
            }

            // Do a (potentially slow) check to confirm that the pooled connection is still good. If it
            // isn't, take it out of the pool and start again.
            if (!candidate.isHealthy(doExtensiveHealthChecks)) {
                // An unhealthy connection is barred from new exchanges, so the next findConnection
                // releases it and looks again.
                candidate.noNewExchanges();
                continue;
            }

            return candidate;
        }
    }

    /**
     * Returns true if the transmitter's connection has no route failures and reaches the same host.
     */
    public final boolean hasReusableConnection() {
        RealConnection connection = transmitter.connection;
        // Reusable only with no route failures and a URL that sameConnection matches with the
        // target address.
        return connection != null
                && connection.routeFailureCount == 0
                && Util.sameConnection(connection.route.address.url, address.url);
    }
}
