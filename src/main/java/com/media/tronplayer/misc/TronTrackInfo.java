package com.media.tronplayer.misc;

import com.media.tronplayer.TronMediaMeta;

/**
 * A track of the opened media, from its stream's metadata; the type is 1 video, 2 audio, 3 timed
 * text, 0 anything else.
 */
public class TronTrackInfo implements ITrackInfo {
    public final TronMediaMeta.TronStreamMeta streamMeta;
    public int trackType;

    public TronTrackInfo(TronMediaMeta.TronStreamMeta streamMeta) {
        this.streamMeta = streamMeta;
    }

    /**
     * Stored as given; the codes are the ones listed for the class and are not checked here.
     */
    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }
}
