/*
 * Wraps one request/response exchange over an ExchangeCodec, reporting body start, end and failure
 * events to the event listener and handing completion to the transmitter. Request and response
 * bodies are wrapped in RequestBodySink and ResponseBodySource, which count bytes, enforce a
 * declared length and finish their half of the exchange through completeWith. I/O failures go
 * through trackFailure, which cancels the finder and, under the connection's lock, decides whether
 * the connection may carry new exchanges.
 */
package okhttp3.fastfallback;

import androidx.annotation.Nullable;

import okio.Buffer;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Sink;
import okio.Source;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Internal;
import okhttp3.internal.http.ExchangeCodec;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.EventListener;

public final class Exchange {
    public final Transmitter transmitter;
    public final Call call;
    public final EventListener eventListener;
    public final ExchangeFinder finder;
    public final ExchangeCodec codec;

    public boolean isDuplex;

    public Exchange(Transmitter transmitter, Call call, EventListener eventListener,
                    ExchangeFinder finder, ExchangeCodec codec) {
        this.transmitter = transmitter;
        this.call = call;
        this.eventListener = eventListener;
        this.finder = finder;
        this.codec = codec;
    }

    /**
     * Fires the failed or end event for whichever half is done, then returns whatever
     * transmitter.exchangeMessageDone returns, which the body wrappers rethrow in place of the
     * original exception.
     */
    @Nullable
    public IOException finishExchange(long bytesRead, boolean responseDone, boolean requestDone, @Nullable IOException e) {
        if (e != null) {
            trackFailure(e);
        }
        if (requestDone) {
            if (e != null) {
                eventListener.requestFailed(call, e);
            } else {
                eventListener.requestBodyEnd(call, bytesRead);
            }
        }
        if (responseDone) {
            if (e != null) {
                eventListener.responseFailed(call, e);
            } else {
                eventListener.responseBodyEnd(call, bytesRead);
            }
        }
        return transmitter.exchangeMessageDone(this, requestDone, responseDone, e);
    }

    public RealConnection connection() {
        return codec.getConnection();
    }

    public Sink createRequestBody(Request request, boolean duplex) throws IOException {
        isDuplex = duplex;
        // A length of -1 means unknown; RequestBodySink then skips both its overflow and
        // short-body checks.
        long contentLength = request.body.contentLength();
        eventListener.requestBodyStart(call);
        Sink rawRequestBody = codec.createRequestBody(request, contentLength);
        return new RequestBodySink(rawRequestBody, contentLength);
    }

    /**
     * A null builder is passed through without attaching this exchange; on failure the event is
     * fired and the connection is judged before rethrowing.
     */
    @Nullable
    public Response.Builder readResponseHeaders(boolean expectContinue) throws IOException {
        try {
            Response.Builder result = codec.readResponseHeaders(expectContinue);
            if (result != null) {
                Internal.instance.initExchange(result, this);
            }
            return result;
        } catch (IOException e) {
            eventListener.responseFailed(call, e);
            trackFailure(e);
            throw e;
        }
    }

    /**
     * REFUSED_STREAM is tolerated once: the first refusal raises refusedStreamCount to 1 and keeps
     * the connection, and the second (count 2) stops new exchanges. CANCEL resets leave the
     * connection usable, and any other reset retires it. Other errors retire only a
     * non-multiplexed connection or one that was shut down, so a plain I/O error on a multiplexed
     * connection leaves it open.
     */
    public void trackFailure(IOException e) {
        finder.cancel();

        RealConnection connection = codec.getConnection();
        synchronized (connection.lock) {
            if (e instanceof StreamResetException) {
                StreamResetException streamResetException = (StreamResetException) e;
                if (streamResetException.errorCode == ErrorCode.REFUSED_STREAM) {
                    connection.refusedStreamCount++;
                    // On HTTP/2 stream errors, retry REFUSED_STREAM errors once on the same connection. All
                    // other errors must be retried on a new connection.
                    if (connection.refusedStreamCount > 1) {
                        connection.noNewExchanges = true;
                        connection.routeFailureCount++;
                    }
                } else if (streamResetException.errorCode != ErrorCode.CANCEL) {
                    // Keep the connection when an HTTP/2 stream is canceled.
                    connection.noNewExchanges = true;
                    connection.routeFailureCount++;
                }
            } else if (!connection.isMultiplexed() || e instanceof ConnectionShutdownException) {
                connection.noNewExchanges = true;

                // If this route hasn't completed a call, avoid it for new connections.
                if (connection.successCount == 0) {
                    connection.lock.connectFailed(connection.route, e);
                    connection.routeFailureCount++;
                }
            }
        }
    }

    /**
     * Counts bytes read and finishes the response half on end of stream, on reaching the declared
     * length, on close, or on the first I/O error.
     */
    public final class ResponseBodySource extends ForwardingSource {
        private long bytesReceived;
        private boolean completed;
        private boolean closed;
        private final long contentLength;

        public ResponseBodySource(Source delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;

            // With a zero length no read is needed to reach the end, so the response half finishes
            // at construction.
            if (contentLength == 0L) {
                completeWith(null);
            }
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            try {
                long read = delegate().read(sink, byteCount);
                if (read == -1L) {
                    completeWith(null);
                    return -1L;
                }

                long newBytesReceived = bytesReceived + read;
                // With a length of 100 and 90 bytes already received, a 20-byte read gives 110 and
                // throws; the catch below then routes that ProtocolException through completeWith.
                if (contentLength != -1L && newBytesReceived > contentLength) {
                    throw new ProtocolException("expected " + contentLength + " bytes but received " + newBytesReceived);
                }

                bytesReceived = newBytesReceived;
                // With an unknown length of -1 this never matches, so completion waits for end of
                // stream or close.
                if (newBytesReceived == contentLength) {
                    completeWith(null);
                }
                return read;
            } catch (IOException e) {
                throw completeWith(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) return;
            closed = true;
            try {
                super.close();
                completeWith(null);
            } catch (IOException e) {
                throw completeWith(e);
            }
        }

        /**
         * The completed flag makes this report at most once; a later call returns its argument
         * unchanged, so a close after end of stream fires no second event.
         */
        @Nullable
        public IOException completeWith(@Nullable IOException e) {
            if (completed) return e;
            completed = true;
            return finishExchange(bytesReceived, true, false, e);
        }
    }

    public final class RequestBodySink extends ForwardingSink {
        public long contentLength;

        public boolean completed;
        public boolean closed;
        public long bytesWritten;

        public RequestBodySink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            if (closed) throw new IllegalStateException("closed");
            // Runs before the delegate write and outside the try, so bytes past the declared
            // length are never sent: with a length of 10, 8 written and 5 more, 13 exceeds 10 and
            // throws.
            if (contentLength != -1L && bytesWritten + byteCount > contentLength) {
                throw new ProtocolException("expected " + contentLength + " bytes but received " + (bytesWritten + byteCount));
            }

            try {
                super.write(source, byteCount);
                bytesWritten += byteCount;
            } catch (IOException e) {
                throw completeWith(e);
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                super.flush();
            } catch (IOException e) {
                throw completeWith(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) return;
            closed = true;
            // The closed flag is set first, so after this short-body error a second close returns
            // without closing the delegate.
            if (contentLength != -1L && bytesWritten != contentLength) {
                throw new ProtocolException("unexpected end of stream");
            }
            try {
                super.close();
                completeWith(null);
            } catch (IOException e) {
                throw completeWith(e);
            }
        }

        /**
         * Reports the request half with the bytes written so far; repeated calls return their
         * argument unchanged.
         */
        @Nullable
        public final IOException completeWith(@Nullable IOException e) {
            if (completed) return e;
            completed = true;
            return finishExchange(bytesWritten, false, true, e);
        }
    }
}
