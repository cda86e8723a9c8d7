package network.http.interceptor;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/** Wraps a request body and gzips it while writing; the compressed length is not known in advance. */
public class GzipRequestBody extends RequestBody {
    public final RequestBody delegate;

    public GzipRequestBody(GzipInterceptor gzipInterceptor, RequestBody body) {
        super();
        this.delegate = body;
    }

    @Override // okhttp3.RequestBody
    public MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override // okhttp3.RequestBody
    public long contentLength() {
        // Returns -1 because the compressed size is only known after writing, which makes the body
        // go out without a fixed length.
        return -1;
    }

    @Override // okhttp3.RequestBody
    public void writeTo(BufferedSink sink) throws IOException {
        // The delegate writes into a buffered sink layered over the target sink; closing it after
        // the write flushes the remaining output.
        GzipSink buffer = new GzipSink(sink);
        BufferedSink bufferedSink = Okio.buffer(buffer);
        this.delegate.writeTo(bufferedSink);
        bufferedSink.close();
    }
}
