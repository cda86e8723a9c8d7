package com.dratalix.audio.audioenginesdk;

import java.nio.ByteBuffer;

/**
 * Fills the render's buffer with the next PCM block; returns the number of bytes written.
 */
public interface IAEAudioRender {
    int onAudioRenderData(ByteBuffer data);
}
