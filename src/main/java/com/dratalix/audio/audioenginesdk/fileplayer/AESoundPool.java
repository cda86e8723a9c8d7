/*
 * Offers a sound-pool API on top of one AudioMultiFilesPlayer, using each sound's id as the
 * mixer's file slot. createSoundPool must run before load, play or stop, because it builds the
 * mixer, starts its mix loop and creates the id-to-path map. Two flow-control switches, read at
 * construction, change behaviour. One pauses the mixer thread when every file finishes and resumes
 * it on play; the other defers decoding from load to play. Load results reach the caller only
 * through the optional load-complete listener.
 */
package com.dratalix.audio.audioenginesdk.fileplayer;

import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.dratalix.audio.audioenginesdk.AudioFileMixer;
import com.valdanor.core.log.Logger;

import app.soundpool.SoundPoolApi;
import app.shell.FlowControlShell;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

public class AESoundPool implements SoundPoolApi{
    private static String TAG = "audio_engine_sound_pool";
    private AudioMultiFilesPlayer audioFileMixer_;
    private OnLoadCompleteListener loadCompleteCallback;
    /**
     * Maps each id to its path; play reads it to decode a sound on demand when loading is
     * deferred.
     */
    private Map<Integer, String> mapFileId;

    /**
     * Defaults to true: unless flow control turns it off, the mixer thread pauses when all files
     * finish and play resumes it.
     */
    private boolean mAbPauseThread = FlowControlShell.getInstance().isFlowControl("ab_sound_pool_pause_thread_6300", true);
    /**
     * Defaults to false; when on, load records only the path and play does the decoding.
     */
    private boolean mAbLazyLoad = FlowControlShell.getInstance().isFlowControl("ab_sound_pool_lazy_load_6300", false);

    private boolean isSoLoad_ = false;
    private boolean isTronSoLoad_ = false;
    /**
     * Pre-incremented, so the first id is 10001, and ids are never reused.
     */
    private int fileIndexCounter = 10000;
    private IAudioMixEvent audioMixEvent = null;


    private Object objectLock = new Object();

    public AESoundPool() {
        isSoLoad_ = AudioEngineAPI.loadLibrariesOnce(null);

        Logger.i(TAG, "is audio_engine.so load:" + isSoLoad_ + this);
    }

    public void autoPause() {
        Logger.i(TAG, "auto pause" + this);
        if (audioFileMixer_ != null) {
            audioFileMixer_.pause();
        }
    }

    public void autoResume() {
        Logger.i(TAG, "auto resume" + this);
        if (audioFileMixer_ != null) {
            audioFileMixer_.play();
        }
    }

    /**
     * When the pause switch is off, audioMixEvent stays null and the mixer is built with that null
     * sink.
     */
    public void createSoundPool(int maxStreams, int streamType, int srcQuality) {
        if (mAbPauseThread) {
            Logger.i(TAG, "smAbPauseThread");

            audioMixEvent = new IAudioMixEvent() {
                @Override
                public void onAudioMixStart() {

                }

                @Override
                public void onAudioMixError() {

                }

                // When all files have finished, the mixer thread is paused. With deferred loading,
                // every file is also dropped, so the next play decodes again from the stored path.
                @Override
                public void onAudioMixFinished() {
                    Logger.i(TAG, "soundPool all file finish");
                    audioFileMixer_.pauseThread();

                    if (mAbLazyLoad) {
                        audioFileMixer_.removeAllFiles();
                    }
                }
            };
        }

        audioFileMixer_ = new AudioMultiFilesPlayer(audioMixEvent);
        audioFileMixer_.startAudioMix(false);
        mapFileId = new HashMap<Integer, String>();
    }

    /**
     * Becomes true only when the TronAV library has loaded and the soft decoder reports ready.
     * Once true it stays true, because nothing resets isTronSoLoad_.
     */
    public boolean isTronAVReady() {
        if (AudioEngineAPI.isTronAVSoLoaded()) {
            Logger.i(TAG, "mIsABUseAESoundPool isTronAVSoLoaded");
            if (AudioFileMixer.isSoftDecoderReady()) {
                isTronSoLoad_ = true;
                Logger.i(TAG, "iPDDSoundPoolClass = tronAv so isSoftDecoderReady true");
            } else {
                Logger.i(TAG, "iPDDSoundPoolClass = tronAv so isSoftDecoderReady false");
            }
        } else {
            Logger.i(TAG, "isTronAVSoLoaded false");
        }

        return isTronSoLoad_;
    }

    /**
     * Returns -1 with no callback if the native libraries did not load. Otherwise it returns the
     * new id even when loading fails, after reporting the failure status to the listener.
     */
    public int load(FileDescriptor fileDescriptor, String path, long num1, long num2, int num3) {
        Logger.i(TAG, "load path:" + path + ",fd:" + fileDescriptor);

        if (!isSoLoad_) {
            return -1;
        }

        int fileId = ++fileIndexCounter;

        if (mAbLazyLoad) {
            mapFileId.put(fileId, path);
            // Success is reported before any decoding, with status 0.
            notifyLoadComplete(fileId, 0);
            return fileId;
        }

        int statusLoad = audioFileMixer_.loadAudioFile(path, fileId, false, true);

        if (statusLoad == 0) {
            // The loader reads only the path, not the descriptor; a failed load (a null path
            // fails) is announced with its status below, as in the path overload.
            if (path != null) {
                mapFileId.put(fileId, path);
                notifyLoadComplete(fileId, 0);
            }
        } else {
            notifyLoadComplete(fileId, statusLoad);
        }

        return fileId;
    }

    /**
     * Unlike the descriptor overload, this one does not check the native-library flag. Each call
     * consumes a new id, so loading the same path twice gives two ids and two mixer slots.
     */
    public int load(String path, int num1) {
        int fileId = ++fileIndexCounter;
        if (mAbLazyLoad) {
            mapFileId.put(fileId, path);
            notifyLoadComplete(fileId, 0);
            return fileId;
        }

        int statusLoad = audioFileMixer_.loadAudioFile(path, fileId, false, true);
        if (statusLoad == 0) {
            mapFileId.put(fileId, path);
            notifyLoadComplete(fileId, 0);
        } else {
            notifyLoadComplete(fileId, statusLoad);
        }

        Logger.i(TAG, "load path:" + path + ",fileId:" + fileId);
        return fileId;
    }

    public int play(int fileId, float num1, float num2, int num3, int num4, float num5) {
        Logger.i(TAG, "play soundId:" + fileId + ",ab:");

        // Decodes now from the stored path. An id that was never loaded gives a null path, and a
        // failing status is only logged before playback of the id is requested.
        if (mAbLazyLoad) {
            String path = mapFileId.get(fileId);
            int statusLoad = audioFileMixer_.loadAudioFile(path, fileId, false, true);
            if (statusLoad != 0) {
                Logger.i(TAG, "status != 0 play soundId:" + fileId + ",path:" + path);
            }
        }

        audioFileMixer_.startFileMix(fileId);
        Logger.i(TAG, "play status:" + fileId);
        // Resumes the thread that onAudioMixFinished paused, so a sound played after silence is
        // heard.
        if (mAbPauseThread) {
            audioFileMixer_.resumeThread();
        }

        // The sound id doubles as the stream id, so stop expects the same value.
        return fileId;
    }

    public void release() {
        Logger.i(TAG, "release" + this);
        if (audioFileMixer_ != null) {
            audioFileMixer_.stopAudioMix();
        }
    }

    /** Tells the load listener, if one is set, that a load has finished with this status. */
    private void notifyLoadComplete(int fileId, int status) {
        if (loadCompleteCallback != null) {
            loadCompleteCallback.onLoadComplete(this, fileId, status);
        }
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener callback) {
        Logger.i(TAG, "setOnLoadCompleteListener");
        loadCompleteCallback = callback;
    }

    /**
     * Removes the id's file from the mixer; with deferred loading, a later play reloads it from
     * the stored path.
     */
    public void stop(int soundId) {
        Logger.i(TAG, "stop fileId:" + soundId);
        if (audioFileMixer_ != null) {
            audioFileMixer_.removeFileId(soundId);
        }
    }

    public void unload(int soundId){
    }
}
