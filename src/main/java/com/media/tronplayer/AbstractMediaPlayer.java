/*
 * Base for players. Each subclass inherits a setDataSource for custom data sources that throws
 * UnsupportedOperationException unless the subclass overrides it.
 */
package com.media.tronplayer;

import com.media.tronplayer.misc.IMediaDataSource;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    @Override
    public void setDataSource(IMediaDataSource mediaDataSource){
        throw new UnsupportedOperationException();
    }
}
