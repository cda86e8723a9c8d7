package com.dratalix.audio.audioenginesdk;

import java.nio.ByteBuffer;

/**
 * Asked by the track player for the next PCM block to play; returns the number of bytes written.
 */
public interface IAudioTrackData {
    /**
     * The player clears the buffer first and plays bytes 0 up to the count from its backing array;
     * 0 means no data yet, and a negative count ends playback.
     */
    int onAudioTrackData(ByteBuffer buffer);
}
