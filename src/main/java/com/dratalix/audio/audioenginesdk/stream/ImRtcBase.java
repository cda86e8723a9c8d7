package com.dratalix.audio.audioenginesdk.stream;

import java.nio.ByteBuffer;

/**
 * The audio frame type the engine exchanges with a real-time call, and the listener that takes the
 * engine's output frames.
 */
public final class ImRtcBase {

    /**
     * Only a holder for the nested types, so it has no instances.
     */
    private ImRtcBase() {
    }

    public interface INativeFrameListener {
        void onNativeAudioFrame(RtcAudioFrame frame);
    }

    /**
     * PCM held in data_ (or in bytes, when a caller fills that instead).
     */
    public static class RtcAudioFrame {
        public byte[] bytes;
        public ByteBuffer data_;
        public int size_;
        public int sampleRate_;
        public int channels_;
        public int byteWidth_;
        public long timestampUs_;

        /**
         * This constructor leaves bytes null, so a frame built here carries its PCM only in data_.
         */
        public RtcAudioFrame(ByteBuffer data, int size, int sampleRate, int channels, int byteWidth, long timestampUs) {
            this.data_ = data;
            this.size_ = size;
            this.sampleRate_ = sampleRate;
            this.channels_ = channels;
            this.byteWidth_ = byteWidth;
            this.timestampUs_ = timestampUs;
        }
    }
}
