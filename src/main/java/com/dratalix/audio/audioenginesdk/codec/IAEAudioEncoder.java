package com.dratalix.audio.audioenginesdk.codec;

/**
 * An encoder of PCM frames; encoded frames go to the registered callback.
 */
public interface IAEAudioEncoder {
    /**
     * Returns 0 on success, -1 on failure.
     */
    int initEncode(AudioEncodeConfig config);

    /**
     * Returns 0 when the frame was queued, -1 when it should be given again.
     */
    int encode(AudioFrame frame);

    void registerEncodedAudioFrameCallback(EncodedAudioCallback callback);

    /**
     * With wait, the frames already given are encoded and delivered first.
     */
    void release(boolean wait);
}
