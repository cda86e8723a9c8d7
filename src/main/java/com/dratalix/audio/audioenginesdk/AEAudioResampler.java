/*
 * Wraps a native resampler that converts PCM from an original sample rate and channel count to a
 * target pair. The constructor creates the handle and initializes it with both pairs, process
 * converts a block from one ByteBuffer into another, and releaseResampler frees the handle and
 * sets it to 0. The four public fields only record the constructor's arguments and stay 0 if the
 * library failed to load.
 */
package com.dratalix.audio.audioenginesdk;

import com.valdanor.core.log.Logger;

import java.nio.ByteBuffer;

public class AEAudioResampler {
    private static final String TAG = "audio_engine AEAudioReSampler";
    public int _orgSamplerate = 0;
    public int _orgChannel = 0;
    public int _tarSampleRate = 0;
    public int _tarChannel = 0;
    private long _hanlder = 0;

    public AEAudioResampler(int orgSamplerate, int orgChannel, int tarSampleRate, int tarChannel) {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return;
        }
        _orgSamplerate = orgSamplerate;
        _orgChannel = orgChannel;
        _tarSampleRate = tarSampleRate;
        _tarChannel = tarChannel;
        _hanlder = JNICreateReSampler();
        JNIInit(_hanlder, orgSamplerate, orgChannel, tarSampleRate, tarChannel);
        Logger.i(TAG, "org:" + orgSamplerate + " orgC:" + orgChannel + " tarS:" + tarSampleRate + " tarC:" + tarChannel);
    }

    public int process(ByteBuffer inByteBuffer, int inputLen, ByteBuffer out, int outputLen) {
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return -1;
        }
        int len = 0;
        // Only the input buffer is checked. A direct input sends both buffer objects to native
        // code; otherwise both backing arrays are passed, so out must then be array-backed.
        if (inByteBuffer.isDirect()) {
            len = JNIDirectProcess(_hanlder, inByteBuffer, out, inputLen);
        } else {
            len = JNIProcess(_hanlder, inByteBuffer.array(), out.array(), inputLen);
        }
        return len;
    }

    public int releaseResampler() {
        if (!AudioEngineAPI.isAudioEngineSoLoaded()) {
            return -1;
        }
        Logger.i(TAG, "release");
        JNIRelease(_hanlder);
        _hanlder = 0;
        return 0;
    }

    private native long JNICreateReSampler();
    private native int JNIInit(long handler, int orgSamplerate, int orgChannel, int tarSampleRate, int tarChannel);
    private native int JNIProcess(long hander,byte[] inData, byte[] outData, int len);
    private native int JNIRelease(long hander);
    private native int JNIDirectProcess(long hander,ByteBuffer inByteBuffer, ByteBuffer outByteBuffer, int len);
}
