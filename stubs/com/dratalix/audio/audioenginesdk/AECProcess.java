package com.dratalix.audio.audioenginesdk;

import java.util.HashMap;

/**
 * Stand-in for the audio engine's native echo canceller (its library can't be had here): it
 * cancels nothing, so a processed frame is the captured frame unchanged, and it measures no
 * amplitudes.
 */
public class AECProcess {
    /** The native engine's handle; there is none here. */
    public long context;

    public boolean init(int sampleRate, int channels, boolean linkMode, boolean headsetIn) {
        return true;
    }

    public int process(byte[] pcm, byte[] outPcm, int size, int sampleRate, int channels) {
        System.arraycopy(pcm, 0, outPcm, 0, size);
        return size;
    }

    public int renderData(byte[] pcm, int size, int sampleRate, int channels) {
        return 0;
    }

    public int getInOutAmplitude(HashMap<String, Float> values) {
        return 0;
    }

    public void setPnnParam(byte[] net, byte[] model) {
    }

    public int releaseRes() {
        return 0;
    }
}
