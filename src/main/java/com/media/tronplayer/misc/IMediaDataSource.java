package com.media.tronplayer.misc;

import androidx.annotation.Nullable;

import java.io.IOException;

public interface IMediaDataSource {

    /**
     * Called to request data from the given {@code position}.
     *
     * @param position the position to read from
     * @param buffer the buffer to read data into
     * @param offset the offset within {@code buffer} to read data into
     * @param size the number of bytes to read from {@code position}
     * @return the number of bytes read
     */
    public int readAt(long position, @Nullable byte[] buffer, int offset, int size) throws IOException;

    /**
     * Return the size of the data stream.
     */
    public long getSize() throws IOException;

    /**
     * Close the data source.
     */
    public void close() throws IOException;

}
