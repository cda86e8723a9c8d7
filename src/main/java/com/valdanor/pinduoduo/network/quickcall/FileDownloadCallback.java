package com.valdanor.pinduoduo.network.quickcall;

import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.support.v4.media.session.PlaybackStateCompatApi21$a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.quickcall.QuickCall;

import stream.DataBuffer;
import stream.DataSink;
import stream.ForwardingDataSink;
import stream.Streams;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Streams a successful response body into the file, then tells the listener of success or failure.
 */
public class FileDownloadCallback implements Callback {

    public final QuickCall.Marker listener;
    public final File file;

    public FileDownloadCallback(QuickCall quickCall, QuickCall.Marker listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onFailure(@Nullable Call call, @Nullable IOException e) {
        ((PlaybackStateCompatApi21$a) this.listener).a(e);
    }

    @Override
    public void onResponse(@Nullable Call call, @NonNull Response response) {
        // the sink is only closed here when the body was not fully written
        boolean closeSink = true;
        ForwardingDataSink sink = null;
        try {
            // A response that is not successful is turned into an IOException, so the listener
            // gets the failure path.
            if (!response.h()) {
                throw new IOException("Unexpected response: " + response.toString());
            }

            final long contentLength = response.g.i();
            DataSink originSink = Streams.fileSink(this.file);
            // Counts the bytes written as each chunk passes through to the file.
            sink = new ForwardingDataSink(originSink) {

                private long totalBytes = 0;
                @Override
                public void write(@NonNull DataBuffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    totalBytes += byteCount;
                    Objects.requireNonNull((PlaybackStateCompatApi21$a) listener);
                }
            };

            response.g.r().readAll(sink);
            // Cleared before the explicit close, so finally never closes the sink a second time
            // after a full write.
            closeSink = false;
            originSink.close();
            ((PlaybackStateCompatApi21$a) this.listener).b(file);
        } catch (IOException e) {
            ((PlaybackStateCompatApi21$a) this.listener).a(e);
        } finally {
            // The response is always closed; the sink is closed here only when writing did not
            // finish.
            response.close();

            if (closeSink) {
                PlaybackStateCompatApi21.r(sink);
            }
        }
    }
}
