/*
 * Produces silent 16-bit PCM in place of microphone input. A flow-control flag read at
 * construction picks one of two paths. On the new path, read paces the caller by sleeping and then
 * zero-fills the buffer. On the old path, startCapture hands a producer runnable to the thread
 * pool; the producer appends zero bytes in step with elapsed time to audioDataRemaining, while
 * read waits on the same lock until enough bytes exist and then consumes them. The volatile
 * running flag is shared by both paths; stopCapture clears it, wakes waiting readers and joins the
 * producer.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.util.StringHelper;
import app.shell.FlowControlShell;

import java.util.Arrays;

public class MuteAudioMorkCapture extends AudioCapture {
    private final String TAG = "audio_engine_MuteCap";
    /**
     * Read once per instance; startCapture, read and stopCapture all branch on it, so both sides
     * of each method must stay in step.
     */
    private boolean mAbNewMuteCaptureData = FlowControlShell.getInstance().isFlowControl("ab_audio_engine_new_mute_capture_data_6400", true);
    /**
     * Silence produced but not yet read; it starts empty and is only touched under lock.
     */
    private byte[] audioDataRemaining;

    private Thread muteAudioThread;
    private final Object lock = new Object();

    /**
     * Microsecond timestamp of the first produced buffer; 0 means timing has not started.
     */
    private long fistMuteAudioTime;

    private int sampleRate;
    private int channels;
    private volatile boolean running = false;

    private Thread innerThread = null;
    private long lastTimeStamp = 0;
    private long totalSampleCount = 0;

    public MuteAudioMorkCapture(AudioCaptureConfig config) {
        sampleRate = config.getSampleRate();
        channels = config.getChannels();
        audioDataRemaining = new byte[0];

    }

    private void appendAudioData(byte[] audioPCMData) {
        int curNewSize = audioPCMData.length + audioDataRemaining.length;
        // The cap is five seconds of 16-bit audio, for example 44100 * 1 * 2 * 5 = 441000 bytes.
        // On overflow, the chunk is dropped and both counters are zeroed, so the producer restarts
        // timing with a fresh 10 ms buffer.
        if (curNewSize > sampleRate * channels * 2 * 5) {
            StringHelper.logInfoInt("newSize is :", curNewSize, TAG);
            fistMuteAudioTime = 0;
            totalMuteAudioCount = 0;
            return;
        }
        byte[] newAudioData = new byte[curNewSize];
        System.arraycopy(audioDataRemaining, 0, newAudioData, 0, audioDataRemaining.length);
        System.arraycopy(audioPCMData, 0, newAudioData, audioDataRemaining.length, audioPCMData.length);
        audioDataRemaining = newAudioData;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 首个静音buffer的音频的时间戳
            fistMuteAudioTime = 0;
            // 静音buffer总数
            totalMuteAudioCount = 0;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            while (running) {
                synchronized (lock) {
                    // mute buffer 大概10ms
                    int muteBufferSize = sampleRate * channels * 2 / 100;

                    byte[] audioPCMData = null;
                    if (fistMuteAudioTime == 0) {
                        fistMuteAudioTime = getPTSUs();
                        audioPCMData = new byte[muteBufferSize];
                    } else {
                        float detla = 1000000.0f;
                        // Bytes that real time has covered since the first buffer. Example: 25000
                        // µs at 44100 Hz mono gives 0.025 * 88200 = 2205 bytes. The chunk is that
                        // total minus what earlier passes already emitted.
                        long totalMuteAudioBuffer = (long) ((getPTSUs() - fistMuteAudioTime) / detla * sampleRate * channels * 2);
                        // Under 10 ms elapsed: continue leaves the synchronized block and loops
                        // straight back without waiting.
                        if (totalMuteAudioBuffer >= muteBufferSize) {
                            int muteBuferCount = (int) (totalMuteAudioBuffer - totalMuteAudioCount);
                            audioPCMData = new byte[muteBuferCount];
                            Arrays.fill(audioPCMData, (byte) 0);
                            totalMuteAudioCount = totalMuteAudioBuffer;
                        } else {
                            // 10ms 都没有，不行
                            continue;
                        }
                    }
                    appendAudioData(audioPCMData);

                    // Wakes readers blocked in read, then releases the lock for up to 1 ms so they
                    // can consume data.
                    lock.notifyAll();
                    try {
                        lock.wait(1);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, " get exeption", e);
                        // An interrupt ends the producer loop.
                        running = false;
                    }
                }
            }
        }
    };
    /**
     * Bytes emitted since the first buffer; it is read and written only under lock by the producer
     * and appendAudioData.
     */
    private long totalMuteAudioCount;


    /**
     * Derived from nanoTime, so the value is monotonic and unaffected by wall-clock changes.
     */
    private long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        return result;
    }

    /**
     * Drops the first audioDataReadSize bytes by copying the rest into a new array; read only
     * calls this after checking that enough bytes exist.
     */
    private void removeReadAudioData(int audioDataReadSize) {
        int newSize = audioDataRemaining.length - audioDataReadSize;
        byte[] newAudioData = new byte[newSize];
        System.arraycopy(audioDataRemaining, audioDataReadSize, newAudioData, 0, newSize);
        audioDataRemaining = newAudioData;
    }

    @Override
    public CaptureMode getCaptureMode() {
        return CaptureMode.MUTE_AUDIO_MORK_CAPTURE;
    }

    @Override
    public int read(@NonNull byte[] audioBuffer, int offsetInBytes, int sizeInBytes) {
        // Returns 0 when not running instead of blocking the caller.
        if (!running) {
            // for audio encoder
            return 0;
        }
        if (mAbNewMuteCaptureData) {
            // Frames in the request, for example 1764 bytes of 16-bit stereo = 441.
            int sample_count = sizeInBytes / channels / 2;
            // 经过的时间ms 数
            long intervalMs = sizeInBytes * 1000 / sampleRate;
            long presentTime = getPTSUs() / 1000;
            if (lastTimeStamp == 0) {
                lastTimeStamp = presentTime;
            }
            totalSampleCount += (long) sample_count;
            // 写入完后预计要占用多少ms
            long restMinPlayMs = (totalSampleCount) * 1000 / sampleRate;
            long sleepMs = 0;
            // 总的采样时间
            long expectMs = presentTime - lastTimeStamp;
            if (expectMs < restMinPlayMs) {
                sleepMs = intervalMs * 2;
            } else {
                sleepMs = 2;
            }
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Clears the whole array, then reports the full request as read.
            Arrays.fill(audioBuffer, (byte) 0);
            return sizeInBytes;
        } else {
            synchronized (lock) {

                // Waits until the producer has enough bytes; stopCapture's notifyAll wakes this
                // loop with running false.
                while (running) {
                    if (audioDataRemaining.length >= sizeInBytes) {
                        break;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Logger.e(TAG, " read get exeption", e);
                        return -1;
                    }
                }

                // Reached after a stop that left too little data.
                if (audioDataRemaining.length < sizeInBytes) {
                    return 0;
                }
                System.arraycopy(audioDataRemaining, 0, audioBuffer, offsetInBytes, sizeInBytes);
                removeReadAudioData(sizeInBytes);
                // Lets the producer resume after data has been consumed.
                lock.notifyAll();
                return sizeInBytes;
            }
        }
    }

    @Override
    public void release() {
        stopCapture();
    }

    @Override
    public boolean startCapture() {
        // Calling this again while running does nothing and still returns true.
        if (running) {
            return true;
        }
        Logger.e(TAG, "startCapture ");
        running = true;
        if (mAbNewMuteCaptureData) {
            return true;
        }

        innerThread = ThreadPoolDelegate.InstanceHolder.INSTANCE.newNamedThread(SubThreadBiz.AudioEngine,runnable);
        Logger.i(TAG, "thread pool");

        return true;
    }

    @Override
    public void stopCapture() {
        if (!running) {
            return;
        }
        Logger.e(TAG, "stopCapture start");
        running = false;
        // The new path has no thread; it only resets the pacing state so the next start begins
        // fresh.
        if (mAbNewMuteCaptureData) {
            totalSampleCount = 0;
            lastTimeStamp = 0;
            return;
        }

        // Wakes any reader waiting on lock so it can see running false before the join.
        synchronized (lock) {
            lock.notifyAll();
        }

        try {
            // Blocks until the producer loop notices running false and exits.
            innerThread.join();
            innerThread = null;
        } catch (InterruptedException e) {
            Logger.e(TAG, " join exeption", e);
        }
        Logger.e(TAG, "stopCapture finish");
    }
}
