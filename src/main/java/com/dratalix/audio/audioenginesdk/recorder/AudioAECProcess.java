/*
 * Runs captured PCM through a native AECProcess object and feeds it render data, with every native
 * call made under one lock. init configures the native object and, when an engine context exists,
 * loads the optional pnn proto and model from assets. renderData marks the far side as started,
 * and process uses that flag to choose native processing or a plain copy. A change of sample rate,
 * channels, link mode or headset state leads to resetAecProcess, which releases and re-runs init
 * with the stored values. If library loading failed in the constructor, most calls return -1 or
 * false.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import android.content.Context;
import android.content.res.AssetManager;

import com.dratalix.audio.audioenginesdk.AECProcess;
import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.dratalix.audio.audioenginesdk.enginesession.AudioEngineSession;
import com.valdanor.core.log.Logger;

import java.io.InputStream;
import java.util.HashMap;

public class AudioAECProcess {
    private final String TAG = "audio_engine_aeAec";

    private AECProcess aecProcess_;
    private boolean loadLibSuccess_;

    private int sampleRate_;
    private int channels_;
    private boolean mIsLinkMoe;

    /**
     * Set by the first renderData call and cleared by init and releaseRes; in link mode, process
     * copies audio through until this is true.
     */
    private boolean isFarStart_ = false;

    /**
     * Guards the native object and the state fields. Java monitors are reentrant, so
     * resetAecProcess can call releaseRes and init while it already holds this lock.
     */
    private Object lock_ = new Object();

    private int mProcessCount = 0;
    private int mRenderCount = 0;
    /**
     * Both counters log once every 200 calls, so per-frame paths don't flood the log.
     */
    private final int mLogThreshold = 200;

    private boolean mIsHeadsetIn = false;

    /**
     * Returns the native handle stored in the AECProcess object; it is read without the lock.
     */
    public long getAudioEngineImpl() {
        return aecProcess_.context;
    }

    public int getReportInfo(HashMap<String, Float> hashMap) {
        synchronized (lock_) {
            if (loadLibSuccess_) {
                return aecProcess_.getInOutAmplitude(hashMap);
            }
        }
        return -1;
    }

    public void headsetIn(boolean isLinkMoe, boolean isHeadsetIn) {
        // Returns early when both flags are unchanged, so repeated headset events don't reset the
        // native state.
        if (isLinkMoe == mIsLinkMoe && mIsHeadsetIn == isHeadsetIn) {
            return;
        }
        mIsLinkMoe = isLinkMoe;
        mIsHeadsetIn = isHeadsetIn;
        Logger.i(TAG, "isLinkMode:" + isLinkMoe + "isHeaadSet:" + isHeadsetIn);
        resetAecProcess();
    }

    public AudioAECProcess() {

        // Only this result decides whether later methods call into the native object.
        loadLibSuccess_ = AudioEngineAPI.loadLibrariesOnce(null);
        aecProcess_ = new AECProcess();

    }

    public boolean init(int samplerate, int channels, boolean isLinkMode, boolean isHeadsetIn) {
        Logger.i(TAG, "init: samplerate:" + samplerate + " channels:" + channels + " isLinkMode:" + isLinkMode + " isHeaadSet:" + isHeadsetIn);

        synchronized (lock_) {
            mIsLinkMoe = isLinkMode;
            mIsHeadsetIn = isHeadsetIn;

            isFarStart_ = false;

            if (loadLibSuccess_) {
                // Sample rate and channels are stored so that process can detect a format change.
                // The native result is returned even when pnn loading fails.
                boolean initRet = aecProcess_.init(samplerate, channels, isLinkMode, isHeadsetIn);
                sampleRate_ = samplerate;
                channels_ = channels;
                try {
                    Context context = AudioEngineSession.shareInstance().getEngineContext();
                    if (context != null) {
                        AssetManager assets = context.getAssets();
                        InputStream pnn = assets.open("pnn/ai_denoisel_0624.tnnproto");
                        InputStream weight = assets.open("pnn/ai_denoisel_0616.tnnmodel");
                        // Each buffer is sized from available() and filled by a single read; both
                        // read counts are logged.
                        int pnnSize = pnn.available();
                        int weightSize = weight.available();

                        byte[] pnnBuffer = new byte[pnnSize];
                        byte[] weightBuffer = new byte[weightSize];

                        int pnnReadSize = pnn.read(pnnBuffer);
                        int weightReadSize = weight.read(weightBuffer);

                        aecProcess_.setPnnParam(pnnBuffer, weightBuffer);
                        Logger.i(TAG, "pnn netReadSize:" + pnnReadSize + ",weightReadSize:" + weightReadSize);
                    } else {
                        Logger.i(TAG, "pnn context do not setting");
                    }

                } catch (Exception e) {
                    Logger.i(TAG, "no pnn file:" + e);
                }

                return initRet;
            }
            return false;
        }
    }

    public int process(byte[] pcm, byte[] outPcm, int capDataSize, int samplerate, int channels, boolean isLinkMoe) {
        synchronized (lock_) {

            // On a mode or format change, this frame resets the processor and returns 0 without
            // writing outPcm.
            if (mIsLinkMoe != isLinkMoe || sampleRate_ != samplerate
                    || channels != channels_) {
                sampleRate_ = samplerate;
                channels_ = channels;
                mIsLinkMoe = isLinkMoe;
                resetAecProcess();
                return 0;
            }
            // Example: in link mode with no renderData yet, the frame is copied and -1 is
            // returned; outside link mode, the frame goes to native processing at once.
            if (loadLibSuccess_ && (true == isFarStart_ || (false == isLinkMoe))) {
                int ret = aecProcess_.process(pcm, outPcm, capDataSize, samplerate, channels);

                if (++mProcessCount % mLogThreshold == 0) {
                    Logger.i(TAG, "processCount:" + mProcessCount + " sampleRate:" + samplerate + " channel:" + channels + " dataLen:" + capDataSize + " ret:" + ret);
                }

                return ret;
            } else {
                // just copy pcm
                for (int i = 0; i < pcm.length; i++) {
                    outPcm[i] = pcm[i];
                }
            }

            return -1;
        }
    }


    public int releaseRes() {
        Logger.i(TAG, "releaseRes: ");
        synchronized (lock_) {
            isFarStart_ = false;
            if (loadLibSuccess_) {
                return aecProcess_.releaseRes();
            }
            return -1;
        }
    }

    public int renderData(byte[] pcm, int dataLen, int sampleRate, int channels) {
        synchronized (lock_) {

            if (false == isFarStart_) {
                Logger.i(TAG, "farStart");
            }
            isFarStart_ = true;
            int ret = -1;
            if (loadLibSuccess_) {

                ret = aecProcess_.renderData(pcm, dataLen, sampleRate, channels);
                if (++mRenderCount % mLogThreshold == 0) {
                    Logger.i(TAG, "renderCount:" + mRenderCount + " sampleRate:" + sampleRate + " channel:" + channels + " dataLen:" + dataLen);
                }
            }
            return ret;
        }
    }

    /**
     * Re-runs init with the last stored values, which also reloads the pnn assets when a context
     * is available.
     */
    public void resetAecProcess() {
        Logger.i(TAG, "reset aec process");
        synchronized (lock_) {
            releaseRes();
            // reinit
            init(sampleRate_, channels_, mIsLinkMoe, mIsHeadsetIn);
        }
    }

    /**
     * Forwards the buffers directly; a later reset may overwrite them with the asset files.
     */
    public void setPnnParam(byte[] net, byte[] model) {
        synchronized (lock_) {
            aecProcess_.setPnnParam(net, model);
        }
    }
}
