/*
 * Streams a successful OkHttp response body into a file and reports the outcome to a listener,
 * which must be a QuickCall.FileCallback. A non-2xx response is turned into an IOException.
 * Otherwise the body is written through a forwarding sink, the file sink is closed and onSuccess
 * is called. Any IOException goes to onFailure. The response is closed in every case, and the
 * wrapping sink is closed quietly only when the write did not finish.
 */
package com.valdanor.pinduoduo.network.quickcall;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.quickcall.QuickCall;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class FileDownloadCallback implements Callback {

    /**
     * Cast to QuickCall.FileCallback in every callback, so passing any other Marker fails with
     * ClassCastException.
     */
    public final QuickCall.Marker listener;
    public final File file;

    public FileDownloadCallback(QuickCall quickCall, QuickCall.Marker listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onFailure(@Nullable Call call, @Nullable IOException e) {
        ((QuickCall.FileCallback) this.listener).onFailure(e);
    }

    @Override
    public void onResponse(@Nullable Call call, @NonNull Response response) {
        // the sink is only closed here when the body was not fully written
        boolean closeSink = true;
        ForwardingSink sink = null;
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response: " + response.toString());
            }

            final long contentLength = response.body().contentLength();
            Sink originSink = Okio.sink(this.file);
            sink = new ForwardingSink(originSink) {

                private long totalBytes = 0;
                @Override
                public void write(@NonNull Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    totalBytes += byteCount;
                    Objects.requireNonNull((QuickCall.FileCallback) listener);
                }
            };

            response.body().source().readAll(sink);
            // Cleared once the body has been fully read, so the finally block leaves the sink
            // alone even if closing the file below throws.
            closeSink = false;
            originSink.close();
            ((QuickCall.FileCallback) this.listener).onSuccess(file);
        } catch (IOException e) {
            ((QuickCall.FileCallback) this.listener).onFailure(e);
        } finally {
            response.close();

            if (closeSink) {
                CommandCommands.closeQuietly(sink);
            }
        }
    }
}
