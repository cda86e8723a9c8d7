/*
 * Wraps one of two audio file players behind a single API: the new player class, or the multi-file
 * mixer used through file slot 0. A flow-control switch, read once per instance, picks which one.
 * Every public control first checks that the native libraries loaded; if they did not, the getters
 * return 0, initWithFilePath returns -1 and the other methods do nothing. Error, start and finish
 * callbacks from the inner player arrive through the two listener interfaces this class implements
 * and are passed on to even_ when it is set. Call initWithFilePath before start, because start
 * relies on the file state it creates.
 */
package com.dratalix.audio.audioenginesdk.fileplayer;

import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.valdanor.core.log.Logger;

import app.shell.FlowControlShell;

public class AEAudioFilePlayer implements IAudioMixEvent, IAEAudioFilePlayerEven {
    private static String TAG = "audio_engine_aep";
    // New player
    private AEAudioFilePlayerNew filePlayerNew;
    // old player
    private AudioMultiFilesPlayer audioFileMixer_;
    /**
     * Listener for forwarded events. Only the one-argument constructor sets it, and only on the
     * mixer path; elsewhere it stays null and every forwarding method does nothing.
     */
    private IAEAudioFilePlayerEven even_;
    /**
     * Field initializers run before either constructor body, so the switch is fixed for the
     * instance and every method takes the same branch the constructor took.
     */
    private boolean mIsABUseNewFilePlayer = FlowControlShell.getInstance().isFlowControl("ab_js_audio_using_new_file_player", false);

    /**
     * Decoder choice for the two-argument initWithFilePath; the three-argument overload takes it
     * from its caller instead.
     */
    private boolean mIsABUseSoftDecoder = FlowControlShell.getInstance().isFlowControl("ab_js_audio_using_soft_decoder_6330", false);


    public static class AEAudioFilePlayerStatus {
        /**
         * Sent to the listener in place of a status when the mixer reports an error through
         * onAudioMixError.
         */
        public static final int AUDIO_PLAYER_RUNNING_ERROR = -6;
    }

    /**
     * Stays false if the native libraries did not load; then neither inner player is created,
     * which is why each method tests it before touching one.
     */
    private boolean isSoLoad_ = false;

    public AEAudioFilePlayer() {
        isSoLoad_ = AudioEngineAPI.loadLibrariesOnce(null);

        if (!isSoLoad_) {
            return;
        }

        // Only one inner player is created and the other field stays null, so any new method must
        // branch on the same switch.
        if (mIsABUseNewFilePlayer) {
            filePlayerNew = new AEAudioFilePlayerNew(this);
        } else {
            audioFileMixer_ = new AudioMultiFilesPlayer();
            even_ = null;
        }
    }

    public AEAudioFilePlayer(IAEAudioFilePlayerEven even) {
        isSoLoad_ = AudioEngineAPI.loadLibrariesOnce(null);

        if (!isSoLoad_) {
            return;
        }

        if (mIsABUseNewFilePlayer) {
            filePlayerNew = new AEAudioFilePlayerNew(this);
        } else {
            // The mixer gets this wrapper as its event sink, so its mix events return through the
            // IAudioMixEvent methods below and reach the caller's listener.
            audioFileMixer_ = new AudioMultiFilesPlayer(this);
            even_ = even;
        }
    }

    public long getCurrentPosition() {
        long retPos = 0;
        if (!isSoLoad_) {
            return retPos;
        }

        if (mIsABUseNewFilePlayer) {
            retPos = filePlayerNew.getCurrentPosition();
        } else{
            // Reads the position of slot 0, the only slot initWithFilePath loads.
            retPos = audioFileMixer_.getFilePlayerPosition();
            Logger.i(TAG, "curPosi:" + retPos);
        }

        return retPos;
    }

    public long getDuration() {
        long duration = 0;
        if (!isSoLoad_) {
            return duration;
        }

        if (mIsABUseNewFilePlayer) {
            duration = filePlayerNew.getDuration();
            Logger.i(TAG, "duration:" + duration);
        } else {
            duration = audioFileMixer_.getDuration(0);
            Logger.i(TAG, "duration:" + duration);
        }


        return duration;
    }

    /**
     * On the mixer path, loads the file into slot 0 and calls startFileMix(0) before the load
     * status is checked. A nonzero status is negated for the listener, so a status of -3 is
     * reported as 3, and the method returns -1. On the new-player path, the inner result is not
     * checked, an interruption is only printed, and 0 is returned.
     */
    public int initWithFilePath(String filepath, boolean loop) {
        if (!isSoLoad_) {
            return -1;
        }

        Logger.i(TAG, "filepath:" + filepath + ",loop:" + loop);
        if (mIsABUseNewFilePlayer) {
            try {
                filePlayerNew.initWithFilePath(filepath, loop);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            int ret = audioFileMixer_.loadAudioFile(filepath, 0, loop, mIsABUseSoftDecoder);
            audioFileMixer_.startFileMix(0);

            if (ret == 0) {
                return 0;
            }

            if (even_ != null) {
                even_.onAudioError(ret * -1);
            }

            return -1;
        }

        return 0;
    }

    /**
     * Same steps as the two-argument form, except that the caller chooses the decoder on the mixer
     * path; the new-player path ignores the flag.
     */
    public int initWithFilePath(String filepath, boolean loop, boolean ssoftDecoder) {
        if (!isSoLoad_) {
            return -1;
        }

        Logger.i(TAG, "filepath:" + filepath + ",loop:" + loop + ",softDecoder:"+ssoftDecoder);
        if (mIsABUseNewFilePlayer) {
            try {
                filePlayerNew.initWithFilePath(filepath, loop);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            int ret = audioFileMixer_.loadAudioFile(filepath, 0, loop, ssoftDecoder);
            audioFileMixer_.startFileMix(0);

            if (ret == 0) {
                return 0;
            }

            if (even_ != null) {
                even_.onAudioError(ret * -1);
            }
            return -1;
        }

        return 0;
    }

    @Override
    public void onAudioError(int status) {
        if (even_ != null) {
            even_.onAudioError(status);
        }
    }

    @Override
    public void onAudioFinished() {
        if (even_ != null) {
            even_.onAudioFinished();
        }
    }

    /**
     * The mix error carries no status, so the fixed running-error code -6 is reported.
     */
    @Override
    public void onAudioMixError() {
        if (even_ != null) {
            even_.onAudioError(AEAudioFilePlayerStatus.AUDIO_PLAYER_RUNNING_ERROR);
        }
    }

    @Override
    public void onAudioMixFinished() {
        if (even_ != null) {
            even_.onAudioFinished();
        }
    }

    /**
     * Mix start and player start both map to the listener's onAudioStart.
     */
    @Override
    public void onAudioMixStart() {
        if (even_ != null) {
            even_.onAudioStart();
        }
    }

    @Override
    public void onAudioStart() {
        if (even_ != null) {
            even_.onAudioStart();
        }
    }

    public void pause() {
        if (!isSoLoad_) {
            return;
        }

        Logger.i(TAG, "pause");
        if (mIsABUseNewFilePlayer) {
            filePlayerNew.pause();
        } else {
            audioFileMixer_.pause();
        }
    }

    public void play() {
        if (!isSoLoad_) {
            return;
        }

        Logger.i(TAG, "play");
        if (mIsABUseNewFilePlayer) {
            filePlayerNew.play();
        } else {
            audioFileMixer_.play();
        }
    }

    /**
     * Does nothing if the native libraries failed to load.
     */
    public void seekTo(long position) {
        if (!isSoLoad_) {
            return;
        }

        Logger.i(TAG, "seek to:" + position);

        if (mIsABUseNewFilePlayer) {
            filePlayerNew.seekTo(position);
        } else {
            audioFileMixer_.seekTo(0, position);
        }
    }

    /**
     * Returns false if the native libraries failed to load; otherwise always returns true,
     * whatever the inner player reports.
     */
    public boolean setPlayRatio(float ratio) {
        if (!isSoLoad_) {
            return false;
        }

        Logger.i(TAG, "ration:" + ratio);

        if (mIsABUseNewFilePlayer) {
            filePlayerNew.setPlayRatio(ratio);
        } else {
            audioFileMixer_.setPlayRatio(0, ratio);
        }

        return true;
    }

    public void setVolume(float volume) {
        if (!isSoLoad_) {
            return;
        }

        if (mIsABUseNewFilePlayer) {
            filePlayerNew.setVolume(volume);
        } else {
            audioFileMixer_.setVolume(0, volume);
        }
    }

    /**
     * On the mixer path, a nonzero result from startAudioMix is negated before it reaches the
     * listener, as in initWithFilePath; nothing is returned to the caller.
     */
    public void start() {
        if (!isSoLoad_) {
            return;
        }

        Logger.i(TAG, "start");
        if (mIsABUseNewFilePlayer) {
            try {
                filePlayerNew.start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            int ret = audioFileMixer_.startAudioMix(false);
            if (ret != 0) {
                if (even_ != null) {
                    even_.onAudioError(ret * -1);
                }
            }
        }
    }

    public void stop() {
        if (!isSoLoad_) {
            return;
        }

        Logger.i(TAG, "stop");
        if (mIsABUseNewFilePlayer) {
            filePlayerNew.stop();
        } else {
            audioFileMixer_.stopAudioMix();
        }
    }
}
