package com.dratalix.audio.audioenginesdk.recorder;

import java.nio.ByteBuffer;

/**
 * Receives each captured frame: the data from position 0, its length in bytes and its time in
 * microseconds.
 */
public interface AudioCaptureHelperListener {
    /**
     * Called once per frame; size counts the bytes to read from position 0, and ptsUs is the
     * frame's time.
     */
    void onData(ByteBuffer data, int size, long ptsUs);
}
