/*
 * Wraps a native compressor handle that is created from a sample rate and channel count, fed PCM
 * bytes through processData, and freed by release. Each call first makes sure the audio engine
 * library is loaded and does nothing when it is not.
 */
package com.dratalix.audio.audioenginesdk;

public class AEAudioCompressor {

    private int sampleRate_;
    private int channel_;
    /**
     * Native handle returned by JNIInit; it stays 0 if the library was not loaded at construction.
     */
    private long compressor_;

    public AEAudioCompressor(int sampleRate, int channel) {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return;
        }
        sampleRate_ = sampleRate;
        channel_ = channel;
        compressor_ = JNIInit(sampleRate_, channel_);
    }

    public void processData(byte[] data, int len) {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return;
        }

        JNIProcessData(compressor_, data, len);
    }

    public void release() {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return;
        }
        JNIRelease(compressor_);
    }


    private native long JNIInit(int sampleRate, int channel);
    private native int JNIRelease(long compressor);
    private native int JNIProcessData(long compressor, byte[] data, int len);
}
