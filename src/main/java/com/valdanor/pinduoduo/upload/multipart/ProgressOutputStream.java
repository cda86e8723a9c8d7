/*
 * Counts bytes as they pass to an optional underlying stream and reports the running total and
 * expected length to the listener after every write call. flush and close pass straight through;
 * with a null stream, bytes are dropped but still counted.
 */
package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.upload.call.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {

    @Nullable
    public final OutputStream stream;

    public final ProgressListener progressListener;

    public long totalLength;
    public long bytesWritten;

    public ProgressOutputStream(@NonNull OutputStream out, @NonNull ProgressListener listener, long initialSize) {
        stream = out;
        progressListener = listener;
        // A negative initialSize, such as OkHttp's -1 for an unknown length, makes every write
        // report -1, -1.
        totalLength = initialSize;
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        if (stream != null) {
            stream.write(buffer, offset, count);
        }
        if (totalLength < 0) {
            progressListener.onProgress(-1, -1);
        } else {
            // Adds count, capped at buffer.length: writing 100 bytes from an 8192-byte buffer adds
            // 100, while count 8192 adds 8192.
            if (count < buffer.length) {
                bytesWritten += count;
            } else {
                bytesWritten += buffer.length;
            }
            progressListener.onProgress(bytesWritten, totalLength);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (stream != null) {
            stream.write(oneByte);
        }
        if (totalLength < 0) {
            progressListener.onProgress(-1, -1);
        } else {
            bytesWritten++;
            progressListener.onProgress(bytesWritten, totalLength);
        }
    }

    @Override
    public void flush() throws IOException {
        if (stream != null) {
            stream.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

}
