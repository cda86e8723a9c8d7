package com.dratalix.audio.audioenginesdk.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * An encoded frame: its data (the frame lies between the info's offset and offset plus size), its
 * times in microseconds and its codec.
 */
public class EncodedAudioFrame {
    /**
     * The fields are final, but the buffer and info they refer to can still change.
     */
    public final ByteBuffer data;
    public final int size;
    public final long pts;
    public final long dts;
    public final TronAudioCodec.AudioCodecType codecType;
    public final MediaCodec.BufferInfo info;

    public EncodedAudioFrame(ByteBuffer data, int size, long pts, long dts, TronAudioCodec.AudioCodecType codecType,
            MediaCodec.BufferInfo info) {
        this.data = data;
        this.size = size;
        this.pts = pts;
        this.dts = dts;
        this.codecType = codecType;
        this.info = info;
    }
}
