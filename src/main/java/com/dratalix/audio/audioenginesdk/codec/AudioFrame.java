package com.dratalix.audio.audioenginesdk.codec;

import java.nio.ByteBuffer;

/**
 * A PCM frame to encode: its whole buffer, and its time in microseconds.
 */
public class AudioFrame {
    private final ByteBuffer data;
    private final long timeStamp;

    /**
     * The buffer is held by reference, not copied; changes made to it before encoding show in the
     * frame.
     */
    public AudioFrame(ByteBuffer data, long timeStamp) {
        this.data = data;
        this.timeStamp = timeStamp;
    }

    public ByteBuffer getData() {
        return data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
