/*
 * Lets the player make random-access reads from a sequential InputStream, such as an opened asset.
 * mPosition tracks where the stream currently is. When a read asks for another offset, readAt
 * rewinds with reset and skips forward, which relies on reset returning to the stream's start.
 * After close drops the stream, reads return 0 and the size is 0.
 */
package com.media.tronplayer.source;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import com.media.tronplayer.misc.IMediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public class StreamDataSource implements IMediaDataSource {
    private static final String TAG = StreamDataSource.class.getSimpleName();

    @Nullable
    private InputStream         mInputStream;

    /**
     * Offset the next read starts from; readAt compares it with the requested position to decide
     * whether to seek.
     */
    private long                mPosition;

    public StreamDataSource(InputStream inputStream) {
        mPosition = 0;
        mInputStream = inputStream;
    }

    public static StreamDataSource create(Context context, String assertName) throws IOException {
        // ACCESS_RANDOM asks the asset manager for a stream suited to seeking, which matches
        // readAt's rewind-and-skip pattern.
        InputStream inputStream = context.getAssets().open(assertName, AssetManager.ACCESS_RANDOM);
        return new StreamDataSource(inputStream);
    }

    @Override
    public void close() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
        }

        mInputStream = null;
    }

    @Override
    public long getSize() throws IOException {
        if (mInputStream != null) {
            return mInputStream.available();
        }

        return 0;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size)
            throws IOException {

        // A zero or negative size is returned unchanged without touching the stream.
        if (size <= 0)
            return size;

        if (mPosition != position) {
            if (mInputStream != null) {
                mInputStream.reset();
                long skip = mInputStream.skip(position);

                // The position becomes the count that skip reports, which may be lower than
                // requested.
                mPosition = skip;
            }
        }

        int mResult = 0;

        if (mInputStream != null) {
            mResult = mInputStream.read(buffer, offset, size);
        }

        mPosition += mResult;

        return mResult;
    }
}
