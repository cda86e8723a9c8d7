package okhttp3.fastfallback;

import com.valdanor.core.log.Logger;

import java.net.Socket;

import okhttp3.Route;

/**
 * AsyncConnectionFinder is to try to establish a connection to server asynchronously,
 * if success, will offer a new connection into results queue;
 * otherwise, put exception into results queue.
 */
public final class AsyncConnectionFinder implements Runnable {
    /**
     * Shared race state: raceWon, selection, results, pendingConnection and connectingConnections
     * all live on this finder, so every attempt for one call coordinates through it.
     */
    public final FastFallbackExchangeFinder2 finder;

    /**
     * connect timeout, milliseconds.
     */
    public final int connectTimeout;

    /**
     * read timeout, milliseconds.
     */
    public final int readTimeout;

    /**
     * write timeout, milliseconds.
     */
    public final int writeTimeout;

    /**
     * ping interval, milliseconds.
     */
    public final int pingIntervalMillis;

    /**
     * recall connect when error occurs.
     */
    public final boolean retryOnConnectionFailure;

    public AsyncConnectionFinder(FastFallbackExchangeFinder2 finder, int connectTimeout,
                                 int readTimeout, int writeTimeout, int pingIntervalMillis,
                                 boolean retryOnConnectionFailure) {
        this.finder = finder;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.pingIntervalMillis = pingIntervalMillis;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }


    @Override
    public final void run() {
        // Stop before taking a route if another attempt already won or the call was canceled;
        // asyncTask is cleared on every exit so a new task can be scheduled.
        if (finder.raceWon.get()) {
            finder.asyncTask = null;
        } else if (finder.isCallCanceled()) {
            finder.asyncTask = null;
        } else {
            Route route;
            // Route selection is guarded by the pool lock so this task and the synchronous path
            // never take the same route twice.
            synchronized (finder.connectionPool) {
                RouteSelector.Selection selection = finder.selection;
                // With no selection or no routes left there is nothing to try, so the task ends
                // without offering any result.
                if (selection == null || !selection.hasNext()) {
                    finder.asyncTask = null;
                    return;
                }
                route = finder.selection.next();
            }
            RealConnection connection = new RealConnection(finder.connectionPool, route);
            // Registered while connecting so a cancel can reach this in-flight connection; removed
            // again in finally.
            finder.connectingConnections.add(connection);
            try {
                connection.connect(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis,
                        retryOnConnectionFailure, finder.call, finder.eventListener);
                finder.results.offer(connection);
                // Only the first successful attempt flips raceWon; a later one takes its
                // connection back out of the queue below, even if both finish together.
                if (finder.raceWon.compareAndSet(false, true)) {
                    // Cancel the other in-flight connection, if any.
                    RealConnection pending = finder.pendingConnection;
                    if (pending != null) {
                        pending.cancel();
                        finder.pendingConnection = null;
                    }
                    Logger.i("FastFallbackExchangeFinder",
                            "callId:%d, asyncFindConnection win the race, result:%s",
                            finder.callId, connection);
                } else {
                    // Another attempt already won: discard this connection. It was offered before
                    // the compareAndSet (a consumer that loses the race takes the winner's from the
                    // queue at once), so it is taken back out first, and its socket is closed only
                    // when the consumer had not taken it yet.
                    if (finder.results.remove(connection)) {
                        Socket socket = connection.socket;
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (AssertionError | Exception ignored) {
                            }
                        }
                    }
                }
            } catch (RouteException e) {
                // A failure is reported only while the race is still open; after a win the
                // consumer no longer waits for results.
                if (!finder.raceWon.get()) {
                    Logger.e("FastFallbackExchangeFinder", "callId:%d, asyncFindConnection throw:%s, result:%s",
                            finder.callId, e, connection);
                    finder.results.offer(e);
                } else {
                    Logger.i("FastFallbackExchangeFinder",
                            " callId:%d, asyncFindConnection lost the race, e:%s, result:%s", finder.callId,
                            e, connection);
                }
            } finally {
                finder.connectingConnections.remove(connection);
                finder.asyncTask = null;
            }
        }
    }
}
