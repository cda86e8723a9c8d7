/*
 * Wraps a native mixer handle created for a sample rate and channel count. probeAudioData feeds
 * PCM from a buffer's backing array along with an index, sample length and tag; getMixerData pulls
 * the mixed output; releaseMixer frees the handle and sets it to 0. Each of these three returns -1
 * when the audio engine library is not loaded.
 */
package com.dratalix.audio.audioenginesdk;

import com.valdanor.core.log.Logger;

import java.nio.ByteBuffer;

public class AEAudioMixer {

    private final String TAG = "audio_engine AEAudioMixer";
    private long _handler;
    private int _sampleRate;
    private int _channel;

    public AEAudioMixer(int sampleRate, int channel) {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return;
        }
        _sampleRate = sampleRate;
        _channel = channel;
        //maybe modify mixer size, sr, ch here
        _handler = JNIInit(sampleRate, channel, 2, 1024 * 80);
        Logger.i(TAG, "sr:" + sampleRate + " ch:" + channel);
    }

    public int getMixerData(ByteBuffer byteBuffer,int needSamples) {
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return -1;
        }
        int len = 0;
        // A direct buffer is passed to native code as the buffer object, while a heap buffer
        // passes its backing array. The native length comes back unchanged.
        if (byteBuffer.isDirect()) {
            len = JNIGetMixerDirectData(_handler, byteBuffer, needSamples);
        } else {
            len = JNIGetMixerData(_handler, byteBuffer.array(), needSamples);
        }
        return len;
    }

    public int probeAudioData(ByteBuffer byteBuffer, int index, int sampleLength, int tag) {
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return -1;
        }
        // Only the backing array is passed, so the buffer must be array-backed. The native result
        // is ignored and 0 is returned.
        JNIProcess(_handler, byteBuffer.array(), index, sampleLength, tag);
        return 0;
    }

    public int releaseMixer() {
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return -1;
        }
        Logger.i(TAG, "release");
        JNIRelease(_handler);
        _handler = 0;
        return 0;
    }

    private native long JNIInit(int sampleRate, int channel, int type, int len);
    private native int JNIRelease(long handler);
    private native int JNIProcess(long handler, byte[] data, int index, int sampleLength, int tag);
    private native int JNIGetMixerData(long handler, byte[] out, int len);
    private native int JNIGetMixerDirectData(long handler, ByteBuffer buffer, int len);

}
