package com.dratalix.audio.audioenginesdk.codec;

import android.media.MediaFormat;

/**
 * Receives an encoder's output: the format once, then the frames.
 */
public interface EncodedAudioCallback {
    /**
     * The encoder's output format, with its codec config, before the first frame.
     */
    void onEncodedReady(MediaFormat format);

    void onEncodedAudioFrame(EncodedAudioFrame frame);
}
