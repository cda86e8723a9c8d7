/*
 * Plays one decoded audio file by pairing a producer thread with a render callback around a
 * circular PCM buffer. initWithFilePath opens the file in an AEAudioFileDemurer and sizes the
 * buffer and the tempo stage from its sample rate and channel count. start then obtains the worker
 * thread and an AEAudioRender whose callback pulls PCM from the buffer, runs it through AudioTempo
 * and copies it into the render's ByteBuffer. The worker and the callback wake each other with
 * notify and timed waits on the buffer's monitor. stop clears keepAlive, joins the worker with a
 * timeout and stops the render.
 */
package com.dratalix.audio.audioenginesdk.fileplayer;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dratalix.audio.audioenginesdk.AEAudioFileDemurer;
import com.dratalix.audio.audioenginesdk.AEAudioRender;
import com.dratalix.audio.audioenginesdk.AECircularBuffer;
import com.dratalix.audio.audioenginesdk.AudioEngineAPI;
import com.dratalix.audio.audioenginesdk.IAEAudioRender;
import com.dratalix.audio.audioenginesdk.base.ThreadUtils;
import com.dratalix.audio.audioenginesdk.effect.AudioTempo;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.util.StringHelper;

import java.nio.ByteBuffer;

public class AEAudioFilePlayerNew {
    private static final String TAG = "audio_engine_playerNew";
    public static class AEAudioFilePlayerStatus {
        public static final int AUDIO_PLAYER_INIT_PLAY_ERROR = -1;
        public static final int AUDIO_PLAYER_PLAY_ERROR = -2;
        public static final int AUDIO_PLAYER_FILE_ERROR = -3;
        public static final int AUDIO_PLAYER_START_ERROR = -4;
        public static final int AUDIO_PLAYER_FILE_NOT_EXIT = -5;
        public static final int AUDIO_PLAYER_RUNNING_ERROR = -6;
    }

    /**
     * Longest time, in milliseconds, that stop waits for the worker to exit before it logs a
     * timeout and drops the reference.
     */
    private static final long THREAD_JOIN_TIMEOUT_MS = 2000;

    private boolean isSoLoad_ = false;

    private AEAudioRender render_;
    private AudioTempo tempo_;
    /**
     * Read by the render callback: while false, the callback returns 0 without reading the buffer,
     * which is all pause and play change.
     */
    private boolean playing_ = false;

    private AECircularBuffer pcmBuffer_;
    private AEAudioFileDemurer demurer_;
    private IAEAudioFilePlayerEven even_;
    /**
     * Set by the worker once a non-looping file has been fully read; the callback reports
     * completion when the buffer then runs dry.
     */
    public boolean isFinish = false;

    /**
     * Scratch chunk reused by the render callback; it is reallocated only when the chunk size
     * channel_ * 2048 differs from its capacity.
     */
    public ByteBuffer inputs_ = null;

    /**
     * Last seek target; start moves the reader back to it before rendering begins.
     */
    private long position_ = 0;
    /**
     * Cleared by the first callback that runs while playing, so onAudioStart is sent once; nothing
     * in this class sets it back to true.
     */
    public boolean isFirstFrame_ = true;
    public boolean loop_ = false;

    private int sampleRate_;
    private int channel_;

    public AEAudioFilePlayerNew() {
        isSoLoad_ = AudioEngineAPI.loadLibrariesOnce(null);

        if (!isSoLoad_) {
            return;
        }

        even_ = null;
    }

    public AEAudioFilePlayerNew(IAEAudioFilePlayerEven even) {
        isSoLoad_ = AudioEngineAPI.loadLibrariesOnce(null);

        if (!isSoLoad_) {
            return;
        }

        even_ = even;
    }
    public long getCurrentPosition() {
        long retPos = 0;
        if (!isSoLoad_) {
            return retPos;
        }

        return retPos;
    }

    public long getDuration() {
        long duration = 0;
        if (!isSoLoad_) {
            return duration;
        }

        duration = demurer_.getFileDuration();
        return duration;
    }

    /**
     * Replaces any earlier reader, then maps a negative status to a listener code: -1 becomes
     * AUDIO_PLAYER_FILE_ERROR and -2 becomes AUDIO_PLAYER_FILE_NOT_EXIT. Other negative values are
     * returned without a callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int initWithFilePath(String filepath, boolean loop) throws InterruptedException {
        if (!isSoLoad_) {
            return -1;
        }

        int ret = 0;

        demurer_ = null;
        demurer_ = new AEAudioFileDemurer();

        ret = demurer_.initWithFilePath(filepath);
        if (ret < 0) {
            if (ret == -1) {
                if (even_ != null) {
                    even_.onAudioError(AEAudioFilePlayerStatus.AUDIO_PLAYER_FILE_ERROR);
                }
            } else if (ret == -2) {
                if (even_ != null) {
                    even_.onAudioError(AEAudioFilePlayerStatus.AUDIO_PLAYER_FILE_NOT_EXIT);
                }
            }

            return ret;
        }

        sampleRate_ = demurer_.getSampleRate();
        channel_ = demurer_.getChannel();

        // The buffer holds two seconds at 2 bytes per sample: for 44100 Hz stereo, 44100 * 2 * 2 *
        // 2 = 352800 bytes.
        pcmBuffer_ = new AECircularBuffer(sampleRate_ * 2 * channel_ * 2);
        tempo_ = new AudioTempo(sampleRate_, channel_);
        loop_ = loop;

        Log.i(TAG, StringHelper.builderFrom("samplerate:").append(sampleRate_).append(",channel:").append(channel_).toString());

        return ret;
    }

    public class DemurerThread extends Thread {
        public DemurerThread(String name) {
            super(name);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            threadRunnable.run();
        }
    }

    /**
     * Producer loop, run at urgent-audio priority. While more than channel_ * 1024 * 2 * 10 bytes
     * are free (40960 for stereo), it decodes chunks into pcmBuffer_; otherwise it waits up to 200
     * ms for the callback to drain data.
     */
    private Runnable threadRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            int ret;
            // set audio process priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            while (keepAlive) {
                while (keepAlive && pcmBuffer_.GetFreeSize() > channel_ * 1024 * 2 * 10) {
                    byte[] buffer = demurer_.readData();
                    ret = pcmBuffer_.Write(buffer, buffer.length);
                    if (ret != buffer.length) {
                        Logger.i(TAG, "pcmBuffer write error");
                    }

                    // At end of file, a non-looping player ends the loop and sets isFinish. A
                    // looping one calls seekTo(0), which also flushes any PCM still buffered.
                    if (demurer_.isFinish()) {
                        if (!loop_) {
                            keepAlive = false;
                            isFinish = true;
                        } else {
                            seekTo(0);
                        }
                    }
                }

                // Checked after the fill loop, so a stop or end of file ends the thread without
                // another 200 ms wait.
                if (!keepAlive) {
                    return;
                }

                try {
                    // The notify wakes a start call blocked in its wait; the timed wait then
                    // returns either on the callback's notify or after 200 ms, so keepAlive is
                    // polled even if no notify arrives.
                    synchronized (pcmBuffer_) {
                        pcmBuffer_.notify();
                    }
                    synchronized (pcmBuffer_) {
                        pcmBuffer_.wait(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    };

    private Thread demurerThread_;

    /**
     * Volatile because the worker reads it while stop sets it from another thread. start sets it
     * again, so one instance can restart decoding after a stop.
     */
    private volatile boolean keepAlive = true;


    /**
     * Only asks the worker to finish; stop also joins it.
     */
    public void stopThread() {
        keepAlive = false;
    }

    public void onAudioMixError() {
        if (even_ != null) {
            even_.onAudioError(AEAudioFilePlayerStatus.AUDIO_PLAYER_RUNNING_ERROR);
        }
    }

    public void onAudioMixFinished() {
        if (even_ != null) {
            even_.onAudioFinished();
        }
    }

    public void pause() {
        if (!isSoLoad_) {
            return;
        }

        playing_ = false;
    }

    public void play() {
        if (!isSoLoad_) {
            return;
        }

        playing_ = true;
    }

    /**
     * Moves the reader, flushes buffered PCM so no audio from before the seek is played, and
     * records the target for the next start. Needs initWithFilePath first, because the reader and
     * buffer are created there.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void seekTo(long position) {
        position_ = position;
        demurer_.seekToPosition(position);
        pcmBuffer_.Flush();
    }

    /**
     * Result follows AudioTempo.setTempo. Needs initWithFilePath first, which creates the tempo
     * stage; the native-library flag is not checked here.
     */
    public boolean setPlayRatio(float ratio) {
        if (!tempo_.setTempo(ratio)) {
            return false;
        }

        return true;
    }

    public void setVolume(float volume) {
        if (!isSoLoad_) {
            return;
        }
    }

    /**
     * Requires a successful initWithFilePath. It resets keepAlive so a stopped player can restart,
     * obtains a named worker from the pool delegate, seeks to the last target and replaces any
     * existing render. It marks the player as playing, then waits up to 200 ms on the buffer's
     * monitor, returning earlier if the worker notifies.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void start() throws InterruptedException {
        if (!isSoLoad_) {
            return;
        }

        keepAlive = true;
        demurerThread_ = ThreadPoolDelegate.InstanceHolder.INSTANCE.newNamedThread(SubThreadBiz.AudioEngine, threadRunnable);

        Logger.i(TAG, "thread pool");

        demurer_.seekToPosition(position_);

        if (render_ != null) {
            render_.stopPlay();
        }
        // The last argument equals the worker's free-space threshold, channel_ * 1024 * 2 * 10
        // bytes.
        render_ = new AEAudioRender(sampleRate_, channel_, false, channel_ * 1024 * 2 * 10);

        Logger.i(TAG, "sampleRate:" + sampleRate_ + ",channel:" + channel_);
        render_.setUpDataCallback(new IAEAudioRender() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int onAudioRenderData(ByteBuffer data) {
                if (!playing_) {
                    return 0;
                }

                if (isFirstFrame_) {
                    isFirstFrame_ = false;
                    if (even_ != null) {
                        even_.onAudioStart();
                    }
                }

                // One chunk is 2048 bytes per channel: 4096 bytes for stereo, or 1024 frames at 2
                // bytes per sample.
                int len = channel_ * 2048;

                if (inputs_ == null || inputs_.capacity() != len) {
                    inputs_ = ByteBuffer.allocate(len);
                }

                // Only a full chunk is read. It goes through the tempo stage and is written from
                // the start of data, and the notify lets the worker refill the freed space. The
                // callback returns the tempo output's limit as its length.
                if (pcmBuffer_.Read(inputs_.array(), inputs_.capacity())) {
                    ByteBuffer buffer = tempo_.process(inputs_);
                    data.rewind();
                    data.put(buffer);
                    synchronized (pcmBuffer_) {
                        pcmBuffer_.notify();
                    }

                    return buffer.limit();
                } else {
                    // An empty buffer after the worker has finished reports completion and returns
                    // -1, but only when a listener is set; otherwise the callback returns 0.
                    if (isFinish) {
                        if (even_ != null) {
                            even_.onAudioFinished();

                            return -1;
                        }
                    } else {
                        Logger.i(TAG, "pcmBuffer read fail");
                    }
                }

                return 0;
            }
        });
        render_.starPlay();

        playing_ = true;

        synchronized (pcmBuffer_) {
            pcmBuffer_.wait(200);
        }
    }

    /**
     * Keeps pcmBuffer_, the reader and position_, so start can be called again after this without
     * a new initWithFilePath.
     */
    public void stop() {
        if (!isSoLoad_) {
            return;
        }

        stopThread();
        if (demurerThread_ != null) {
            if (!ThreadUtils.joinUninterruptibly(demurerThread_, THREAD_JOIN_TIMEOUT_MS)) {
                Logger.e(TAG, "Join of AudioTrackThread timed out.");
            }
            demurerThread_ = null;
        }

        if (render_ != null) {
            render_.stopPlay();
            render_ = null;
        }
    }
}
