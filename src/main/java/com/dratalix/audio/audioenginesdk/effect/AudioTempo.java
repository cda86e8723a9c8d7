/*
 * Wraps a native tempo-processing instance created in the constructor, but only when the engine
 * library has loaded. Every method is synchronized, so the handle is never used by two threads at
 * once. An mHandler of 0 means there is no instance: processing then returns -1 or an empty
 * buffer, and setTempo returns false. The ratio_ accepted by setTempo sizes the reusable output
 * buffer of the buffer-returning process.
 */
package com.dratalix.audio.audioenginesdk.effect;

import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.valdanor.core.log.Logger;

import java.nio.ByteBuffer;

public class AudioTempo {

    private static String TAG = "audio_engine_tempo";
    /**
     * Native instance handle; 0 when never created or already released.
     */
    private long mHandler = 0;
    private float ratio_ = 1.0f;
    /**
     * Grows when needed and never shrinks. Buffers returned by process share its array, so the
     * next call overwrites their contents.
     */
    private ByteBuffer tempoBuffer_ = ByteBuffer.allocate(1024*40);
    private int tempoBufferLen_ = 1024*40;

    public AudioTempo(int sr, int ch) {
        AudioEngineAPI.loadLibrariesOnce(null);
        if (AudioEngineAPI.isAudioEngineSoLoaded()) {
            Logger.i(TAG,"sr:"+sr+", ch:"+ch);
            mHandler = JNIInitTempo(sr, ch);
        }
    }

    /**
     * Direct input goes through JNIDirectProcess; otherwise both buffers must have backing arrays.
     * The input's capacity, not its position or limit, is the input length. Returns the native
     * result, or -1 when there is no handle.
     */
    public synchronized int process(ByteBuffer inBuffer, ByteBuffer outBuffer) {
        if (!AudioEngineAPI.isAudioEngineSoLoaded() || mHandler == 0) {
            return -1;
        } else {
            int ret = -1;
            if (inBuffer.isDirect()) {
                ret = JNIDirectProcess(mHandler, inBuffer, outBuffer, inBuffer.capacity());
            } else {
                ret = JNIProcess(mHandler, inBuffer.array(),
                        outBuffer.array(), inBuffer.capacity());
            }
            return ret;
        }
    }

    public synchronized ByteBuffer process(ByteBuffer inputBuffer){
        int outLen = 0;

        // Output is estimated as input length divided by the tempo ratio. Example: ratio 0.2 with
        // capacity 16384 gives 81920, more than 40960, so a new buffer of 81921 bytes is
        // allocated.
        if (((inputBuffer.capacity() / ratio_)) > tempoBufferLen_) {
            tempoBufferLen_ = (int)(inputBuffer.capacity() / ratio_)+1;
            Logger.i(TAG,"ratio_:"+ratio_+",capacity:"+inputBuffer.capacity());
            tempoBuffer_ = ByteBuffer.allocate(tempoBufferLen_);
        }
        if (AudioEngineAPI.isAudioEngineSoLoaded() && mHandler != 0) {
            outLen = JNIProcess(mHandler, inputBuffer.array(),
                    tempoBuffer_.array(), inputBuffer.capacity());
        }

        // Clamped so the wrap below can't exceed the array.
        if (outLen > tempoBufferLen_) {
            Logger.e(TAG,"outLen:"+outLen+", tempoBufferLen_:"+tempoBufferLen_+",inputLen:"+inputBuffer.capacity()+",ratio:"+ratio_);
            outLen = tempoBufferLen_;
        }
        // View with position 0 and limit outLen; length 0 when there is no handle.
        return ByteBuffer.wrap(tempoBuffer_.array(), 0, outLen);
    }

    /**
     * Safe to call twice; afterwards every call fails as if the library were not loaded.
     */
    public synchronized void releaseTempo(){
        if (mHandler != 0) {
            JNIRelease(mHandler);
            mHandler = 0;
        }
    }

    public synchronized boolean setTempo(float tempo){
        if (!AudioEngineAPI.isAudioEngineSoLoaded() || mHandler == 0) {
            return false;
        }

        Logger.i(TAG,"ratio:"+tempo);
        // Range is inclusive, 0.2 to 4.0; ratio_ changes only when the native call also succeeds.
        if(tempo < 0.2 || tempo > 4.0){
            return false;
        }

        boolean bRet = JNISetTempo(mHandler,tempo);
        if(bRet == true){
            ratio_ = tempo;
        } else {
            return false;
        }

        return true;
    }

    private native long JNIInitTempo(int sr, int ch);
    private native int JNIProcess(long handler, byte[] data, byte[] outData, int inputLen);
    private native int JNIDirectProcess(long handler, ByteBuffer inBuffer, ByteBuffer outBuffer, int nbInputBytes);
    private native void JNIRelease(long handler);
    private native boolean JNISetTempo(long handler,float tempo);

}
