package com.dratalix.audio.audioenginesdk;

import android.content.Context;

import com.valdanor.core.log.Logger;
import com.valdanor.pdd_av_foundation.pdd_media_core.PDDMCBase;

/**
 * Loads the audio engine's native library once per process; each wrapper asks it before a native
 * call and does nothing while the library is not loaded.
 */
public class AudioEngineAPI {

    private static final String TAG = "AudioEngineAPI";
    /**
     * Guarded by the class lock; loaded is volatile so isAudioEngineSoLoaded can read it without
     * that lock.
     */
    private static boolean loadTried;
    private static volatile boolean loaded;

    /**
     * The application context the engine session works with.
     */
    public Context mContext;

    /**
     * Only the first call tries to load; a failure is not tried again.
     */
    public static synchronized boolean loadLibrariesOnce(Context context) {
        if (!loadTried) {
            // Set before loading so that a throwing load still counts as tried.
            loadTried = true;
            try {
                System.loadLibrary("audio_engine");
                loaded = true;
            } catch (Throwable e) {
                Logger.w(TAG, "load audio_engine failed: " + e.getMessage());
            }
        }
        return loaded;
    }

    public static boolean isAudioEngineSoLoaded() {
        return loaded;
    }

    /**
     * The player's own library, which the sound pool mixes through.
     */
    public static boolean isTronAVSoLoaded() {
        // Asked on every call; nothing is cached here.
        return PDDMCBase.TronApi.loadTronLib();
    }
}
