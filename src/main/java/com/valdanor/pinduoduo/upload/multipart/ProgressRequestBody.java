/*
 * Wraps another RequestBody so its bytes reach the network sink through a ProgressOutputStream,
 * reporting progress to an optional listener; length and media type come from the wrapped body.
 */
package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.call.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    @Nullable
    public final RequestBody body;

    @Nullable
    public ProgressListener listener;

    public ProgressRequestBody(@NonNull RequestBody body, @Nullable ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // A null body reports length 0 and no media type, and writeTo then writes nothing.
        return body == null ? 0 : body.contentLength();
    }

    @Override
    @Nullable
    public MediaType contentType() {
        return body == null ? null : body.contentType();
    }

    @Override
    public void writeTo(@NonNull BufferedSink out) throws IOException {
        if (body != null) {
            // Without a listener the body writes straight to out, with no counting layer.
            if (listener == null) {
                body.writeTo(out);
            } else {
                ProgressOutputStream progressOutputStream = new ProgressOutputStream(out.outputStream(), listener, contentLength());
                Sink progressSink = Okio.sink(progressOutputStream);
                BufferedSink bufferedSink = Okio.buffer(progressSink);
                body.writeTo(bufferedSink);
                // Pushes bytes still held in the Okio buffer through the counting stream into out
                // before returning; without it the body's tail could stay unwritten and
                // unreported.
                bufferedSink.flush();
            }
        }
    }

}
