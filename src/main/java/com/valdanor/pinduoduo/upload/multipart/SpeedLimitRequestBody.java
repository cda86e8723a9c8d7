/*
 * Throttles an upload body by writing at most chunkSize bytes, emitting them, then sleeping 100
 * ms, which holds throughput near speedLimit KB/s. It serves either an in-memory byte array or a
 * file, and fromFile picks the branch in contentLength and writeTo. writeTo blocks its thread for
 * the whole transfer.
 */
package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class SpeedLimitRequestBody extends RequestBody {

    public MediaType contentType;
    // 每 100ms 写入的字节数
    public long chunkSize;
    public File file;
    public byte[] bytes;
    public long totalLength;
    public boolean fromFile = false;


    public SpeedLimitRequestBody(@NonNull MediaType contentType, @NonNull File file, @NonNull long speedLimit) {
        this.contentType = contentType;
        this.file = file;
        // One tenth of the per-second bytes, for example 50 KB/s gives 51200/10 = 5120 bytes per
        // chunk. A speedLimit below 1 gives the minimum of 1 byte.
        chunkSize = Math.max(1L, (speedLimit * 1024) / 10);
        fromFile = true;

        Logger.i(TAG, "file speed limit:%d", speedLimit);
    }

    /**
     * bytes must be non-null since its length is read here; the chunk size follows the same rule
     * as the file constructor.
     */
    public SpeedLimitRequestBody(@NonNull MediaType contentType, byte[] bytes, @NonNull long speedLimit) {
        this.contentType = contentType;
        this.bytes = bytes;
        totalLength = bytes.length;
        chunkSize = Math.max(1L, (speedLimit * 1024) / 10);
        fromFile = false;

        Logger.i(TAG, "byte[] speed limit:%d", speedLimit);
    }

    @Override
    public long contentLength() {
        // For a file, the length is read on each call, so it must match what writeTo later copies.
        return fromFile ? file.length() : totalLength;
    }

    @Override
    @NonNull
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(@NonNull BufferedSink fileSink) throws IOException {
        if (!fromFile) {
            // byte[]
            int loopCount = (int) ((totalLength - 1) / chunkSize) + 1;
            // Example: 12000 bytes with chunkSize 5120 loops 3 times, writing 5120, 5120 and 1760;
            // an empty array still loops once, writing 0 bytes.
            int offset = 0;
            int byteCount;
            for (int i = 0; i < loopCount; i++) {
                try {
                    byteCount = (int) Math.min(totalLength - offset, chunkSize);
                    fileSink.buffer().write(bytes, offset, byteCount);
                    fileSink.emit();

                    offset += byteCount;

                    Logger.d(TAG, "write bytes:%d, offset:%d, finish segment, sleep", byteCount, offset);
                    // Sleeps after every chunk, including the last, so the 12000-byte example
                    // takes at least 300 ms.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Logger.i(TAG, e.toString());
                    // An interrupt stops the loop, and writeTo returns normally.
                    break;
                }
            }
        } else {
            // file
            Source source = null;
            try {
                long total = 0;
                source = Okio.source(file);
                long realSpeedLimitBytes = chunkSize;
                long segmentBytes = 0;

                while (true) {
                    Buffer buff = fileSink.buffer();

                    // Reads at most the bytes left in the current 100 ms segment straight into the
                    // sink's buffer: with chunkSize 5120, a read of 4096 makes the next request
                    // 1024, and reaching 5120 triggers the sleep and a new segment.
                    long readCount = source.read(buff, realSpeedLimitBytes);
                    if (readCount == -1L) {
                        break;
                    }

                    fileSink.emit();

                    total += readCount;
                    segmentBytes += readCount;

                    Logger.d(TAG, "realSpeedLimitBytes:%d, segmentBytes:%d, total bytes: %d", chunkSize, segmentBytes, total);

                    if (segmentBytes < chunkSize) {
                        realSpeedLimitBytes = chunkSize - segmentBytes;
                    } else {
                        realSpeedLimitBytes = chunkSize;
                        segmentBytes = 0;

                        Logger.d(TAG, "finish segment, sleep");
                        Thread.sleep(100);
                    }
                }
            } catch (InterruptedException e) {
                Logger.i(TAG, e.toString());
            } finally {
                Util.closeQuietly(source);
            }
        }
    }

    private static final String TAG = "GlobalFactory.SpeedLimit";
}
