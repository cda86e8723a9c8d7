package com.media.tronplayer.source;

import androidx.annotation.Nullable;

import com.media.tronplayer.misc.IMediaDataSource;

/**
 * Where the core reads a video from: type 1 a media data source (an asset stream), 2 a path or URI
 * string, 3 a file descriptor.
 */
public class CoreDataSource {
    /**
     * Type 1 goes with mediaDataSource, 2 with path and 3 with fd.
     */
    public int type;
    @Nullable
    public IMediaDataSource mediaDataSource;
    @Nullable
    public String path;
    public int fd;
}
