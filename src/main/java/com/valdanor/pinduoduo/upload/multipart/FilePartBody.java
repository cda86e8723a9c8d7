/*
 * Streams one slice of a file as an OkHttp request body. writeTo opens path, skips offset bytes,
 * then copies contentSize bytes in pieces of at most chunkSize, emitting after each. Values come
 * from an UploadPart, with partCount as the byte length and partSize as the piece size.
 */
package com.valdanor.pinduoduo.upload.multipart;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.request.part.UploadPart;

import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class FilePartBody extends RequestBody {
    public String path;
    public int partIndex;
    public int contentSize;
    public MediaType contentType;
    public long offset;
    public int chunkSize;

    public FilePartBody(@NonNull MediaType contentType, @NonNull UploadPart config) {
        this.contentType = contentType;

        path = config.path;
        partIndex = config.partIndex;
        // contentLength returns this, so it must equal the bytes writeTo copies.
        contentSize = config.partCount;
        chunkSize = config.partSize;
        offset = config.offset;
    }

    @Override
    public long contentLength() {
        return contentSize;
    }

    @NonNull
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(@NonNull BufferedSink fileSink) throws IOException {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // A short skip, such as an offset past the file end, fails the write with IOException.
            if (offset != 0) {
                if (fis.skip(offset) != offset) {
                    throw new IOException("CustomInputStreamModel skip failed");
                }
            }

            //计算循环次数
            int chunkCount = (contentSize - 1) / chunkSize + 1;
            int realChunkSize = 0;

            Logger.i(TAG, "partIndex:%d, partSize:%d, offSet:%d, loopCount:%d", partIndex, contentSize, offset, chunkCount);

            // One buffer is reused for every piece; chunkSize must be positive, as zero makes the
            // piece count divide by zero.
            byte[] buff = new byte[chunkSize];
            for (int i = 0; i < chunkCount; i++) {
                // The last piece takes the remainder: contentSize 10000 with chunkSize 4096 gives
                // 3 pieces of 4096, 4096 and 1808.
                if (i == chunkCount - 1) {
                    realChunkSize = contentSize - chunkSize * i;
                } else {
                    realChunkSize = chunkSize;
                }
                int byteCount = fis.read(buff, 0, realChunkSize);
                Logger.d(TAG, "loop:" + i + " byteCount:" + byteCount);
                fileSink.buffer().write(buff, 0, byteCount);
                fileSink.emit();
            }
        } finally {
            // A close failure is swallowed so it cannot replace an exception thrown while copying.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
                // do nothing
            }
        }
    }

    private static final String TAG = "galerie.upload.CustomInputStreamModel";
}
